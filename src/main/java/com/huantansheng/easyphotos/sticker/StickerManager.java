/*
 * Builds the sticker groups shown to the user from three sources: groups stored locally, one
 * built-in group of bundled drawables, and groups built from a server dynamic-list response.
 * loadStickers does this work on an RxJava io thread. buildGroups must run before
 * buildDynamicGroups because it refills loadedGpskus, which buildDynamicGroups reads to skip
 * stickers already stored locally. The combined list is folded into a LinkedHashMap keyed by
 * sub-page, or by page name when the sub-page is empty. Groups that share a key merge their face
 * lists, in first-seen order. The merged list reaches the callback on the UI thread as
 * Message.obj.
 */
package com.huantansheng.easyphotos.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.zenlanix.cameraplus.bean.DynamicResponse;
import com.zenlanix.cameraplus.bean.EffectGroup;
import com.zenlanix.cameraplus.bean.ImageBean;
import com.zenlanix.cameraplus.bean.ThumbnailImgBean;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.huantansheng.easyphotos.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StickerManager {

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static StickerManager instance;
    /**
     * Index j here pairs with index j in faceThumbDrawables, so both arrays must keep the same
     * length and order.
     */
    private static Integer[] faceDrawables =
            {
                    R.drawable.alien2, R.drawable.alien4, R.drawable.language,
                    R.drawable.planet, R.drawable.telescope, R.drawable.ufo
            };
    private static Integer[] faceThumbDrawables =
            {
                    R.drawable.alien2_tb, R.drawable.alien4_tb, R.drawable.language_tb,
                    R.drawable.planet_tb, R.drawable.telescope_tb, R.drawable.ufo_tb
            };

    /**
     * One entry per built-in group, and each built-in group gets every sticker in faceDrawables.
     * With one entry and six faces the result is a single group of six stickers; a second entry
     * would add a second group holding the same six.
     */
    private static Integer[] groupThumbDrawables = {R.drawable.ufo_tb};

    /**
     * Handle of the load in progress, kept so a later loadStickers call can dispose it before
     * starting over.
     */
    private Disposable subscription;

    // skus of locally stored stickers, skipped when building the dynamic groups
    private List<String> loadedGpskus = new ArrayList<>();
    /**
     * The check is repeated inside the class lock so that two threads racing on the first call do
     * not both create an instance.
     */
    public static StickerManager getInstance() {
        if (null == instance) {
            synchronized (StickerManager.class) {
                if (null == instance) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback receives a Message whose obj is the merged List of CuteGroupInfoForShow,
     * delivered on the activity's UI thread. A null callback still runs the load but delivers
     * nothing. If the work throws, onError does nothing and the callback is not called.
     */
    public void loadStickers(final Activity activity, final Handler.Callback callback) {
        // Disposing the previous load stops it from delivering results, so only the latest call
        // reaches its callback.
        if (null != subscription && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Fresh per call and captured by the observer below, so overlapping calls do not share
        // merge state.
        final LinkedHashMap<String, CuteGroupInfoForShow> groupMap = new LinkedHashMap<>();
        final List<CuteGroupInfoForShow> groups = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<List<CuteGroupInfoForShow>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CuteGroupInfoForShow>> emitter) {
                // Runs first because buildGroups clears and refills loadedGpskus, which
                // buildDynamicGroups reads further down on this same thread.
                List<CuteGroupInfoForShow> groupList = buildGroups(StoreManager.getInstance().getGroupList(activity, "Sticker"));

                List<CuteGroupInfoForShow> defaultGroupList = new ArrayList<>();
                for (int i = 0; i < groupThumbDrawables.length; i++) {
                    List<CuteFaceInfo> defaultFaceList = new ArrayList<>();
                    for (int j = 0; j < faceDrawables.length; j++) {
                        CuteFaceInfo defaultFaceInfo = new CuteFaceInfo();
                        defaultFaceInfo.setDrawbleNum(faceDrawables[j]);
                        // Each bundled face carries a decoded thumbnail bitmap; the full sticker
                        // is kept only as a drawable id.
                        defaultFaceInfo.setThumbnail(BitmapFactory.decodeResource(activity.getResources(), faceThumbDrawables[j]));
                        defaultFaceList.add(defaultFaceInfo);
                    }

                    CuteGroupInfoForShow group = new CuteGroupInfoForShow();
                    group.setThumbnailEnable(BitmapFactory.decodeResource(activity.getResources(), groupThumbDrawables[i]));
                    group.setCuteFaceList(defaultFaceList);
                    defaultGroupList.add(group);
                }
                // A blocking network call, allowed here because this body runs on an io thread. A
                // null response or a false status leaves only the local and built-in groups.
                DynamicResponse dynamicResponse = ServerApi.getDynamicListSync();
                if (null != dynamicResponse && dynamicResponse.isStatus()) {
                    List<CuteGroupInfoForShow> dynamicGroupList = buildDynamicGroups(activity, dynamicResponse);
                    dynamicResponse.getUpdateType();
                    defaultGroupList.addAll(dynamicGroupList);

                }

                // Order is local, then built-in, then dynamic. When keys collide, the group seen
                // first stays in the map and later ones only merge their faces into it.
                List<CuteGroupInfoForShow> tmpList = new ArrayList<>();
                tmpList.addAll(groupList);
                tmpList.addAll(defaultGroupList);
                emitter.onNext(tmpList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<List<CuteGroupInfoForShow>>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(List<CuteGroupInfoForShow> list) {
                addGroups(list);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                // Map values come out in insertion order, so each key appears once, at the
                // position where it was first seen.
                groups.addAll(groupMap.values());
                if (null != callback) {
                    // A pooled Message is used only to carry the list; callback.handleMessage is
                    // called directly rather than going through a Handler.
                    final Message message = Message.obtain();
                    message.obj = groups;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.handleMessage(message);
                        }
                    });
                }
            }

            // fromIterable with no scheduler emits synchronously on the calling thread, so every
            // group is merged before onComplete runs.
            public void addGroups(List<CuteGroupInfoForShow> groups) {
                Observable.fromIterable(groups).subscribe(new Observer<CuteGroupInfoForShow>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CuteGroupInfoForShow group) {
                        addGroup(group);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    // Merges into the first group stored under the key, and that stored object is
                    // changed in place. Example: if two groups share sub-page Festival, the second
                    // one replaces the thumbnail only if it has a bitmap. Otherwise it sets its
                    // URL, provided the URL is non-null. Either way its faces are appended to the
                    // first group's list.
                    private void addGroup(CuteGroupInfoForShow group) {
                        String subPage = group.getSubPage();
                        String pageName = group.getPageName();
                        // Null or empty sub-page falls back to the page name. For example,
                        // sub-page "" with page name Sticker is keyed under Sticker.
                        if (TextUtils.isEmpty(subPage)) {
                            subPage = pageName;
                        }
                        Bitmap thumbnailEnable = group.getThumbnailEnable();
                        String groupThumbUrl = group.getGroupThumbUrl();
                        if (groupMap.containsKey(subPage)) {
                            CuteGroupInfoForShow groupInfo = groupMap.get(subPage);
                            if (null != thumbnailEnable) {
                                groupInfo.setThumbnailEnable(thumbnailEnable);
                            } else {
                                if (null != groupThumbUrl) {
                                    groupInfo.setGroupThumbUrl(groupThumbUrl);
                                }
                            }
                            // Appends to the stored group's own list, so that list must be
                            // non-null and modifiable.
                            List<CuteFaceInfo> cuteFaceList = groupInfo.getCuteFaceList();
                            cuteFaceList.addAll(group.getCuteFaceList());
                        } else {
                            groupMap.put(subPage, group);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns an empty list when the response has no models. Otherwise each offer of a Sticker
     * model becomes its own group, and only the first offer of a Festival model fills the shared
     * festival group. Faces whose gpsku is in loadedGpskus are skipped, and any group left without
     * faces is dropped.
     */
    private List<CuteGroupInfoForShow> buildDynamicGroups(Context context, DynamicResponse dynamicResponse) {
        List<CuteGroupInfoForShow> cuteGroupForShows = new ArrayList<>();
        List<DynamicResponse.ModelBean> models = dynamicResponse.getModel();
        if (models == null || models.size() <= 0) {
            return cuteGroupForShows;
        }
        // Added first, so in the returned list it comes before the per-offer Sticker groups. It is
        // removed at the end if nothing was put into it.
        CuteGroupInfoForShow festivalGroup = new CuteGroupInfoForShow();
        festivalGroup.setPageName("Sticker");
        festivalGroup.setSubPage("Festival");
        festivalGroup.setThumbnailEnable(BitmapFactory.decodeResource(context.getResources(), R.drawable.table_festival));
        cuteGroupForShows.add(festivalGroup);
        CutieManager instance = CutieManager.getInstance(context);
        for (DynamicResponse.ModelBean modelBean : models) {
            List<DynamicResponse.ModelBean.OffersBean> offerSetList = modelBean.getOffers();
            // Models with a null or empty offer list contribute nothing.
            if (offerSetList == null || offerSetList.size() <= 0) {
                continue;
            }
            String pageName = modelBean.getName();

            if ("Sticker".equalsIgnoreCase(pageName)) {

                for (DynamicResponse.ModelBean.OffersBean offersBean : offerSetList) {
                    CuteGroupInfoForShow group = new CuteGroupInfoForShow();
                    // Added before it is filled, and removed again below if every content entry is
                    // skipped.
                    cuteGroupForShows.add(group);
                    group.setPageName("Sticker");
                    ThumbnailImgBean thumbnailImgBean = offersBean.getThumbnailImg();
                    if (null != thumbnailImgBean) {
                        group.setGroupThumbUrl(thumbnailImgBean.getDownloadurl());
                        String groupId = thumbnailImgBean.getName();
                        // The group id is the name up to the first space. For example, "pack1
                        // extra" gives "pack1", and a name with no space is used whole.
                        int spaceIndex = groupId.indexOf(" ");
                        group.setGroupId(spaceIndex < 0 ? groupId : groupId.substring(0, spaceIndex));
                    }
                    ImageBean imageBean = offersBean.getImg();
                    if (null != imageBean) {
                        String subPage = imageBean.getName();
                        // The sub-page is the text after the last space. "Sticker Cute" gives
                        // "Cute"; with no space, lastIndexOf returns -1, so the substring starts
                        // at 0 and the whole name is kept.
                        subPage = subPage.substring(subPage.lastIndexOf(" ") + 1);
                        group.setSubPage(subPage);
                    }
                    List<CuteFaceInfo> subFaceInfoList = new ArrayList<>();
                    group.setCuteFaceList(subFaceInfoList);

                    for (DynamicResponse.ModelBean.OffersBean.ContentBean contentBean : offersBean.getContent()) {
                        String faceId = contentBean.getGpsku();
                        if (loadedGpskus.contains(faceId)) {
                            continue;
                        }
                        CuteFaceInfo faceInfo = new CuteFaceInfo();
                        faceInfo.setId(faceId);
                        faceInfo.setName(contentBean.getName());

                        faceInfo.setPageName("Sticker");
                        // Copies the sub-page set above, which stays unset on the group if the
                        // offer had no image.
                        faceInfo.setSubPage(group.getSubPage());

                        faceInfo.setThumbUrl(contentBean.getThumbnailUrl());
                        // A reward video is flagged only when incentiveEffect is exactly 1.
                        faceInfo.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);

                        subFaceInfoList.add(faceInfo);
                    }
                    if (subFaceInfoList.size() <= 0) {
                        cuteGroupForShows.remove(group);
                    }

                }
            } else if ("Festival".equalsIgnoreCase(pageName)) {
                // Only the first offer's content is read; any other offers of a Festival model are
                // ignored.
                for (DynamicResponse.ModelBean.OffersBean.ContentBean contentBean : offerSetList.get(0).getContent()) {
                    String faceId = contentBean.getGpsku();
                    if (loadedGpskus.contains(faceId)) {
                        continue;
                    }
                    // Keeps only ids that CutieManager maps to page Sticker. A null result fails
                    // equals and is skipped.
                    if (!"Sticker".equals(instance.getPageName(faceId))) {
                        continue;
                    }
                    CuteFaceInfo faceInfo = new CuteFaceInfo();
                    faceInfo.setId(faceId);
                    faceInfo.setName(contentBean.getName());

                    faceInfo.setPageName("Sticker");
                    faceInfo.setSubPage("Festival");

                    faceInfo.setThumbUrl(contentBean.getThumbnailUrl());
                    faceInfo.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);

                    festivalGroup.addCuteFaceInfo(faceInfo);
                }

            }
        }
        if (festivalGroup.getCuteFaceList().size() <= 0) {
            cuteGroupForShows.remove(festivalGroup);
        }
        return cuteGroupForShows;
    }

    /**
     * Clears loadedGpskus and refills it with the gpSuk of every local effect. It builds one group
     * per EffectGroup, with its thumbnail decoded from the stored file path. An exception is
     * printed and abandons only the current group's remaining faces; the loop continues with the
     * next group.
     */
    private List<CuteGroupInfoForShow> buildGroups(List<EffectGroup> effectGroups) {
        loadedGpskus.clear();
        List<CuteGroupInfoForShow> groups = new ArrayList<>();
        for (EffectGroup effectGroup : effectGroups) {
            CuteGroupInfoForShow group = new CuteGroupInfoForShow();
            try {
                String subPage = effectGroup.getSubPage();
                String pageName = effectGroup.getPageName();
                String tableThumbUri = effectGroup.getTableThumbUri();
                group.setPageName(pageName);
                group.setSubPage(subPage);
                group.setThumbnailEnable(BitmapFactory.decodeFile(tableThumbUri));
                // Duplicate detection relies on CuteGroupInfoForShow.equals. A group judged a
                // duplicate is not listed, yet its faces are still recorded in loadedGpskus below.
                if (!groups.contains(group)) {
                    groups.add(group);
                }
                for (EffectInfo effectInfo : effectGroup.getInfoList()) {
                    group.addCuteFaceInfo(new CuteFaceInfo(effectInfo));
                    loadedGpskus.add(effectInfo.getGpSuk());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groups;
    }
}
