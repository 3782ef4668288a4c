/*
 * Assembles the filter groups shown to the user and delivers them to a Handler.Callback on the UI
 * thread as the Message's obj. On an io thread, loadFilters combines locally stored groups, a
 * built-in Sunlight group read from assets and groups from a server response. Groups that share a
 * sub-page are then merged into one. convertLocalGroups must run before buildDynamicGroups in the
 * same load, because it refills addedSkus with the locally stored SKUs and the server groups skip
 * those. A new call disposes a load that is still running.
 */
package com.huantansheng.easyphotos.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CuteFilterLoader {
    /**
     * Created on the first getInstance call; the check is repeated inside the lock so that two
     * threads cannot both create it.
     */
    public static CuteFilterLoader instance;
    /**
     * Handle for the current load, disposed when loadFilters is called again.
     */
    private Disposable subscription;
    /**
     * SKUs of locally stored effects, refilled by convertLocalGroups on each load and read by
     * buildDynamicGroups.
     */
    private List<String> addedSkus = new ArrayList<>();

    public static CuteFilterLoader getInstance() {
        if (instance == null) {
            synchronized (CuteFilterLoader.class) {
                if (instance == null) {
                    instance = new CuteFilterLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the group from bundled assets: one group thumbnail and five entries, SU1 to SU5, each
     * with its own id and thumbnail. An asset that cannot be opened is logged, and the entry is
     * kept without a thumbnail.
     */
    private static CuteGroupInfoForShow buildSunlightGroup(Context context) {
        AssetManager am = context.getAssets();
        CuteGroupInfoForShow sunGroup = new CuteGroupInfoForShow();
        ArrayList<CuteFaceInfo> cuteFaceList = new ArrayList<>();
        sunGroup.setCuteFaceList(cuteFaceList);
        sunGroup.setSubPage("Sunlight");

        // 设置缩略图
        InputStream is = null;
        try {
            is = am.open("builtin/filter_sunlight/enable.jpg");
            Bitmap bmp = BitmapFactory.decodeStream(is);
            sunGroup.setThumbnailEnable(bmp);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        sunGroup.setPageName("Filter");
        sunGroup.setGroupId("gp_02_009");

        // Each pass fills exactly one entry. The index picks its name, id and thumbnail folder,
        // and the fields set after the branches are common to all five.
        for (int i = 0; i < 5; i++) {
            CuteFaceInfo info = new CuteFaceInfo();
            if (i == 0) {
                info.setName("SU1");
                info.setId("gp_02_009001");
                try {
                    is = am.open("builtin/filter_sunlight/1/thumbnail.jpg");
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    info.setThumbnail(bmp);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (i == 1) {
                info.setName("SU2");
                info.setId("gp_02_009002");
                try {
                    is = am.open("builtin/filter_sunlight/2/thumbnail.jpg");
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    info.setThumbnail(bmp);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (i == 2) {
                info.setName("SU3");
                info.setId("gp_02_009003");
                try {
                    is = am.open("builtin/filter_sunlight/3/thumbnail.jpg");
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    info.setThumbnail(bmp);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (i == 3) {
                info.setName("SU4");
                info.setId("gp_02_009004");
                try {
                    is = am.open("builtin/filter_sunlight/4/thumbnail.jpg");
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    info.setThumbnail(bmp);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (i == 4) {
                info.setName("SU5");
                info.setId("gp_02_009005");
                try {
                    is = am.open("builtin/filter_sunlight/5/thumbnail.jpg");
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    info.setThumbnail(bmp);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            info.setPath("");
            info.setPageName("Filter");
            info.setSubPage("Sunlight");
            cuteFaceList.add(info);
        }

        return sunGroup;
    }

    public void loadFilters(final Activity activity, final Handler.Callback callback) {
        // Cancels a load that is still running so its results are not delivered after this newer
        // one.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // Created fresh for each call. The map merges groups by sub-page in first-seen order, and
        // the list receives the map's values at completion.
        final LinkedHashMap<String, CuteGroupInfoForShow> groupInfoMap = new LinkedHashMap<>();
        final ArrayList<CuteGroupInfoForShow> groupInfoList = new ArrayList<>();

        Observable.create(new ObservableOnSubscribe<List<CuteGroupInfoForShow>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CuteGroupInfoForShow>> emitter) {
                // Runs first so addedSkus holds the local SKUs before the server groups are built.
                List<CuteGroupInfoForShow> localGroups = convertLocalGroups(StoreManager.getInstance().getGroupList(activity, "Filter"));
                List<CuteGroupInfoForShow> serverGroups = new ArrayList<>();
                serverGroups.add(buildSunlightGroup(activity));
                DynamicResponse response = ServerApi.getDynamicListSync();
                // With no response, or a failed status, only the built-in Sunlight group is
                // offered from the server side.
                if (response != null && response.isStatus()) {
                    List<CuteGroupInfoForShow> dynamicGroups = buildDynamicGroups(activity, response);
                    // An update type of Add keeps the built-in group and appends the server
                    // groups; any other type replaces it. If the server groups come back empty, a
                    // replace leaves no server groups at all.
                    if ("Add".equalsIgnoreCase(response.getUpdateType())) {
                        serverGroups.addAll(dynamicGroups);
                    } else {
                        serverGroups.clear();
                        serverGroups.addAll(dynamicGroups);
                    }
                }
                // Local groups come before server groups, so on a sub-page clash the local group
                // is the one kept in the map and the later groups' entries are added to it.
                List<CuteGroupInfoForShow> groups = new ArrayList<>();
                groups.addAll(localGroups);
                groups.addAll(serverGroups);
                emitter.onNext(groups);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<List<CuteGroupInfoForShow>>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(List<CuteGroupInfoForShow> groupCombo) {
                dispatchGroups(groupCombo);
            }

            // An error ends the load without calling the callback, so the caller receives no
            // message.
            @Override
            public void onError(Throwable e) {
            }

            // fromIterable has no scheduler here and emits synchronously, so every group is merged
            // before the outer stream's onComplete runs.
            public void dispatchGroups(List<CuteGroupInfoForShow> groupComboList) {
                Observable.fromIterable(groupComboList).subscribe(new Observer<CuteGroupInfoForShow>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CuteGroupInfoForShow cuteGroupInfoForShow) {
                        mergeGroup(cuteGroupInfoForShow);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // Groups are keyed by sub-page, or by page name when the sub-page is empty.
                    // For a key that already exists, the incoming group's bitmap replaces the
                    // stored thumbnail, or failing that its URL does, and its entries are appended
                    // to the stored group's list; the incoming object itself is dropped. Example:
                    // a local Sunlight group followed by the built-in one ends as the local object
                    // with the built-in thumbnail and five more entries.
                    public void mergeGroup(CuteGroupInfoForShow groupCombo) {
                        String subPage = groupCombo.getSubPage();
                        String pageName = groupCombo.getPageName();
                        if (TextUtils.isEmpty(subPage)) {
                            subPage = pageName;
                        }
                        Bitmap enableBitmap = groupCombo.getThumbnailEnable();
                        String url = groupCombo.getGroupThumbUrl();
                        if (groupInfoMap.containsKey(subPage)) {
                            CuteGroupInfoForShow group = groupInfoMap.get(subPage);
                            if (enableBitmap != null) {
                                group.setThumbnailEnable(enableBitmap);
                            } else if (url != null) {
                                group.setGroupThumbUrl(url);
                            }
                            group.getCuteFaceList().addAll(groupCombo.getCuteFaceList());
                        } else {
                            groupInfoMap.put(subPage, groupCombo);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }

            @Override
            public void onComplete() {
                // Map values come out in the order their sub-pages were first seen.
                groupInfoList.addAll(groupInfoMap.values());
                if (callback != null) {
                    final Message msg = Message.obtain();
                    msg.obj = groupInfoList;
                    // The callback is posted to the UI thread because the stream is observed on an
                    // io thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.handleMessage(msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns the server's model into groups. A Festival group with a bundled thumbnail is built up
     * front and placed first. Each Filter model adds one group per offer, and models with other
     * names are ignored. A group left with no entries, the Festival group included, is removed
     * before returning. A missing or empty model gives an empty list.
     */
    private List<CuteGroupInfoForShow> buildDynamicGroups(Context context, DynamicResponse response) {
        List<CuteGroupInfoForShow> result = new ArrayList<>();

        List<DynamicResponse.ModelBean> modelBeans = response.getModel();
        if (modelBeans == null || modelBeans.size() <= 0) {
            return result;
        }

        CutieManager cutieManager = CutieManager.getInstance(context);
        CuteGroupInfoForShow dynamicGroup = new CuteGroupInfoForShow();
        dynamicGroup.setPageName("Filter");
        dynamicGroup.setSubPage("Festival");
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.table_festival);
        dynamicGroup.setThumbnailEnable(thumb);
        result.add(dynamicGroup);

        for (DynamicResponse.ModelBean bean : modelBeans) {
            List<DynamicResponse.ModelBean.OffersBean> offersBeans = bean.getOffers();
            if (offersBeans != null && offersBeans.size() > 0) {
                String groupName = bean.getName();
                if ("Filter".equalsIgnoreCase(groupName)) {
                    for (DynamicResponse.ModelBean.OffersBean filterGroupBean : offersBeans) {
                        CuteGroupInfoForShow filterGroup = new CuteGroupInfoForShow();
                        // Added before it is filled so the groups keep the offers' order; it is
                        // removed again below if none of its content survives.
                        result.add(filterGroup);
                        filterGroup.setPageName("Filter");
                        ThumbnailImgBean thumbnailImgBean = filterGroupBean.getThumbnailImg();
                        if (thumbnailImgBean != null) {
                            filterGroup.setGroupThumbUrl(thumbnailImgBean.getDownloadurl());
                            String groupId = thumbnailImgBean.getName();
                            // The group id is the text before the first space: "abc def" gives
                            // "abc". A name without a space is used whole.
                            int spaceIndex = groupId.indexOf(" ");
                            if (spaceIndex >= 0) {
                                groupId = groupId.substring(0, spaceIndex);
                            }
                            filterGroup.setGroupId(groupId);
                        }

                        ImageBean imageBean = filterGroupBean.getImg();
                        if (imageBean != null) {
                            String subPage = imageBean.getName();
                            // The sub-page is the text after the last space. With no space,
                            // lastIndexOf gives -1, so the substring starts at 0 and the whole
                            // name is kept. Example: "Pack Winter" gives "Winter".
                            subPage = subPage.substring(subPage.lastIndexOf(" ") + 1);
                            filterGroup.setSubPage(subPage);
                        }

                        List<CuteFaceInfo> cuteFaceList = new ArrayList<>();
                        filterGroup.setCuteFaceList(cuteFaceList);

                        List<DynamicResponse.ModelBean.OffersBean.ContentBean> contentBeans = filterGroupBean.getContent();
                        for (DynamicResponse.ModelBean.OffersBean.ContentBean contentBean : contentBeans) {
                            String gpsku = contentBean.getGpsku();
                            // Effects already stored locally are skipped so they are not listed
                            // twice.
                            if (addedSkus.contains(gpsku)) {
                                continue;
                            }
                            CuteFaceInfo info = new CuteFaceInfo();
                            info.setId(gpsku);
                            info.setName(contentBean.getName());
                            info.setPageName("Filter");
                            info.setSubPage(filterGroup.getSubPage());
                            info.setThumbUrl(contentBean.getThumbnailUrl());
                            // The entry shows a reward video only when the incentive effect equals
                            // 1.
                            info.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);
                            cuteFaceList.add(info);
                        }

                        if (cuteFaceList.size() <= 0) {
                            result.remove(filterGroup);
                        }
                    }
                } else if ("Festival".equalsIgnoreCase(groupName)) {// 节日
                    // For Festival only the first offer's content is read, and an entry is kept
                    // only if CutieManager reports exactly "Filter" as the page name for its SKU.
                    List<DynamicResponse.ModelBean.OffersBean.ContentBean> contentBeans = offersBeans.get(0).getContent();
                    for (DynamicResponse.ModelBean.OffersBean.ContentBean contentBean : contentBeans) {
                        String gpsku = contentBean.getGpsku();
                        if (addedSkus.contains(gpsku)) {
                            continue;
                        }
                        if (!"Filter".equals(cutieManager.getPageName(gpsku))) {
                            continue;
                        }
                        CuteFaceInfo info = new CuteFaceInfo();
                        info.setId(gpsku);
                        info.setName(contentBean.getName());
                        info.setPageName("Filter");
                        info.setSubPage("Festival");
                        info.setThumbUrl(contentBean.getThumbnailUrl());
                        info.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);
                        dynamicGroup.addCuteFaceInfo(info);
                    }
                }
            }
        }
        // Removed when no Festival entry filled it, so no empty group is returned.
        if (dynamicGroup.getCuteFaceList().size() <= 0) {
            result.remove(dynamicGroup);
        }
        return result;
    }

    /**
     * Clears addedSkus, then adds the SKU of every local effect it visits. Each effect group
     * becomes a display group whose thumbnail is decoded from its cover path; decodeFile returns
     * null when that file cannot be decoded.
     */
    private List<CuteGroupInfoForShow> convertLocalGroups(List<EffectGroup> effectGroups) {
        addedSkus.clear();
        List<CuteGroupInfoForShow> groupList = new ArrayList<>();
        for (EffectGroup effectGroup : effectGroups) {
            CuteGroupInfoForShow groupInfoForShow = new CuteGroupInfoForShow();
            try {
                String subPage = effectGroup.getSubPage();
                String pageName = effectGroup.getPageName();
                String covertPath = effectGroup.getTableThumbUri();
                groupInfoForShow.setPageName(pageName);
                groupInfoForShow.setSubPage(subPage);
                groupInfoForShow.setThumbnailEnable(BitmapFactory.decodeFile(covertPath));
                // Added unless the list already holds a group equal to it under
                // CuteGroupInfoForShow's equals.
                if (!groupList.contains(groupInfoForShow)) {
                    groupList.add(groupInfoForShow);
                }
                for (EffectInfo effectInfo : effectGroup.getInfoList()) {
                    groupInfoForShow.addCuteFaceInfo(new CuteFaceInfo(effectInfo));
                    addedSkus.add(effectInfo.getGpSuk());
                }
            } catch (Exception e) {
                // A failure in one group is logged and the loop moves on. That group may already
                // be listed with only some of its entries, and the SKUs recorded before the
                // failure stay in addedSkus.
                e.printStackTrace();
            }
        }
        return groupList;
    }
}
