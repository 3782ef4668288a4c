/*
 * Builds the catalogue of face effects and filters for the cute face mode from three sources:
 * effect groups already downloaded through the store manager, groups bundled in the "builtin"
 * asset folder, and a list fetched from the server. connectToStore registers a listener. Its
 * full-list callback runs getAllList on an IO thread, which fills two static insertion-ordered
 * maps keyed by sub page (one for Filter groups, one for all others), then marks the requested
 * item as selected and hands the list to the Callback. notifyCuteInfoChanged merges newly changed
 * downloaded groups into the same maps and can apply a filter right after a user-started download.
 * Selection flags on the shared CuteFaceInfo objects are reset through unselectedAll before a new
 * item is selected. Subscriptions are gathered in a composite that dispose clears.
 */
package com.zenlanix.camera.cutefacemode;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.zenlanix.cameraplus.bean.DynamicResponse;
import com.zenlanix.cameraplus.bean.EffectGroup;
import com.zenlanix.cameraplus.bean.ImageBean;
import com.zenlanix.cameraplus.bean.ThumbnailImgBean;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.IBingcooGLController;
import com.mediatek.camera.common.utils.Statistics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CuteDataHandler {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(CuteDataHandler.class.getSimpleName());
    /**
     * Asset folder whose subfolders getLocalList reads, one group per subfolder.
     */
    private static final String CUTE_ROOT_PATH = "builtin";
    /**
     * Prefix that turns an asset-relative path into a file URL; getLocalList adds it to thumbnail
     * paths but not to effect paths.
     */
    private static final String ASSET_PATH = "file:///android_asset/";
    /**
     * Stays null until connectToStore and is set back to null by disconnectToStore; download does
     * nothing while it is null.
     */
    private StoreManager mService;
    /**
     * Static, so every instance shares it. Holds the non-filter groups, keyed by sub page, or by
     * page name when the sub page is empty; insertion order is the order handed to the Callback.
     * getAllList and dispose clear it.
     */
    private static LinkedHashMap<String,CuteGroupInfoForShow> mCutieMap = new LinkedHashMap<>();
    /**
     * Same as mCutieMap but only for groups whose page name equals "Filter", ignoring case.
     */
    private static LinkedHashMap<String,CuteGroupInfoForShow> mFilterMap = new LinkedHashMap<>();
    /**
     * Set by download. The first notifyCuteInfoChanged emission after that consumes it and, for a
     * filter, applies the downloaded effect.
     */
    private static boolean sIsFromDownload = false;
    /**
     * Package-visible. download sets it to false, and it becomes true when a change notification
     * consumes sIsFromDownload.
     */
    static boolean sDownloadSuccess = false;
    private Callback mCallback;
    static final String MODE_NAME_FILTER = "Filter";
    static final String MODE_NAME_MY = "MY";
    /**
     * Ids of downloaded effects. getAllDownloadedList rebuilds it and getChangedGroupListObv
     * extends it; getLocalList and transformDynamicList read it so they skip bundled or server
     * items that already have a downloaded copy.
     */
    private List<String> mDownloadedInfoId = new ArrayList<>();
    private Activity mContext;
    private CuteFaceModeUI mCuteFaceModeUI;
    private IBingcooGLController mGLController;
    /**
     * One pending request to select and apply an effect once the next full list arrives; it is set
     * to null after use.
     */
    private CuteFaceInfo mApplyInfo;
    /**
     * Pending request by group, used only when mApplyInfo is null when the list completes; it is
     * cleared together with mApplyTypeName and mApplyCuteId.
     */
    private String mApplySubPage;
    private String mApplyTypeName;
    private String mApplyCuteId;
    /**
     * Subscription of the retry timer that getAllList schedules when the server fetch fails; the
     * next getAllList disposes it, so at most one retry is pending.
     */
    private Disposable mDynamicDisposable;
    /**
     * Last path passed to the GL controller, so applyCuteFace can skip setting the same non-null
     * path twice.
     */
    private String mCurApplyingPath;
    private MyDisposableHelper mDisposableHelper = new MyDisposableHelper();

    /**
     * Only stores its arguments; nothing loads until connectToStore is called.
     */
    CuteDataHandler(Activity context, CuteFaceModeUI cuteFaceModeUI, IBingcooGLController GLController) {
        mContext = context;
        mCuteFaceModeUI = cuteFaceModeUI;
        mGLController = GLController;
    }

    /**
     * The type is stored as the page name. When the list completes, matching uses the path if it
     * is non-null, and otherwise the page name together with the id.
     */
    void setIntentApplyCuteInfo(final String cuteId, final String type, final String subPage, final String path) {
        mApplyInfo = new CuteFaceInfo();
        mApplyInfo.setId(cuteId);
        mApplyInfo.setPageName(type);
        mApplyInfo.setPath(path);
        mApplyInfo.setSubPage(subPage);
    }

    /**
     * The cuteId takes priority: if it is non-null, the first item with that id in any group is
     * chosen. Otherwise the first item whose sub page and page name match, ignoring case, is
     * chosen.
     */
    void setIntentApplyGroupName(String type, String subPage, String cuteId) {
        LogHelper.d(TAG, "setIntentApplyGroupName() called with: type = [" + type + "], subPage = [" + subPage + "]");
        mApplySubPage = subPage;
        mApplyTypeName = type;
        mApplyCuteId = cuteId;
    }

    /**
     * Walks builtin/<group>/<entry> and sorts each entry by a substring of its full asset path.
     * Text files give the group's page name, id and sub page; an enable image gives its thumbnail;
     * every other entry is read as an effect folder. Inside an effect folder, the pack, name, url,
     * id and thumbnail files fill one CuteFaceInfo. Groups that end up with no effects are
     * dropped.
     */
    private List<CuteGroupInfoForShow> getLocalList() {
        LogHelper.d(TAG, "getLocalList: start");
        List<CuteGroupInfoForShow> retList = new ArrayList<>();
        try {
            AssetManager assetManager = mContext.getAssets();
            String[] groupIds = assetManager.list(CUTE_ROOT_PATH);
            for (String groupId : groupIds) {
                CuteGroupInfoForShow groupInfoForShow = new CuteGroupInfoForShow();
                // The group goes into the list before it is filled so later steps can fill it in
                // place; it is removed again at the end if it holds no effects.
                retList.add(groupInfoForShow);
                String group = CUTE_ROOT_PATH + File.separator + groupId;
                String[] items = assetManager.list(group);
                InputStream inputStream;
                for (String str : items) {
                    String item = group + File.separator + str;
                    // The substring test runs on the whole path, group folder included, not only
                    // on the file name.
                    if (item.contains("enable.png") || item.contains("enable.jpg")) {
                        groupInfoForShow.setGroupThumbUrl(ASSET_PATH + item);
                        continue;
                    }
                    if (item.contains("mode.txt")) {
                        inputStream = assetManager.open(item);
                        String pageName = ConstUtils.readFileByLines(inputStream);
                        inputStream.close();
                        groupInfoForShow.setPageName(pageName);
                        continue;
                    }
                    if (item.contains("group.id")) {
                        inputStream = assetManager.open(item);
                        String groupName = ConstUtils.readFileByLines(inputStream);
                        inputStream.close();
                        groupInfoForShow.setGroupId(groupName);
                        continue;
                    }
                    if (item.contains("sub_page.txt")) {
                        inputStream = assetManager.open(item);
                        String subPage = ConstUtils.readFileByLines(inputStream);
                        inputStream.close();
                        groupInfoForShow.setSubPage(subPage);
                        continue;
                    }
                    // Any entry that none of the tests above matched is treated as an effect
                    // folder and listed in turn.
                    CuteFaceInfo cuteFaceInfo = new CuteFaceInfo();
                    groupInfoForShow.addCuteFaceInfo(cuteFaceInfo);
                    String[] faceList = assetManager.list(item);
                    for (String string : faceList) {
                        String faceItem = item + File.separator + string;
                        // The pack path stays asset-relative, with no ASSET_PATH prefix. When an
                        // effect has both pack.dat and url.txt, whichever comes later in the
                        // listing sets the path.
                        if (faceItem.contains("pack.dat")) {
                            cuteFaceInfo.setPath(faceItem);
                        } else if (faceItem.contains("name.txt")) {
                            inputStream = assetManager.open(faceItem);
                            String cuteName = ConstUtils.readFileByLines(inputStream);
                            cuteFaceInfo.setName(cuteName);
                            inputStream.close();
                        } else if (faceItem.contains("url.txt")) {
                            inputStream = assetManager.open(faceItem);
                            String cutePath = ConstUtils.readFileByLines(inputStream);
                            cuteFaceInfo.setPath(cutePath);
                            inputStream.close();
                        } else if (faceItem.contains("cute.id")) {
                            inputStream = assetManager.open(faceItem);
                            String cuteId = ConstUtils.readFileByLines(inputStream);
                            cuteFaceInfo.setId(cuteId);
                            inputStream.close();
                            // The item was already added to the group, so it is taken out once its
                            // id turns out to be downloaded; the downloaded copy from the store is
                            // used instead. Fields read after this go to the detached object.
                            if (mDownloadedInfoId.contains(cuteId)) {
                                groupInfoForShow.removeCuteFaceInfo(cuteFaceInfo);
                            }
                        } else if (faceItem.contains("thumbnail.png") || faceItem.contains("thumbnail.jpg")) {
                            cuteFaceInfo.setThumbUrl(ASSET_PATH + faceItem);
                        }
                    }
                }
                // Drops a group whose effects were all already downloaded, or that had none.
                if (groupInfoForShow.getCuteFaceList().size() == 0) {
                    retList.remove(groupInfoForShow);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogHelper.d(TAG, "getLocalList: end");
        return retList;
    }

    /**
     * Clears both maps and cancels a pending retry, then, on an IO thread, builds one list:
     * downloaded groups first, then bundled groups merged with the server list. Each group is
     * folded into the maps by sub page. On completion, filter items are sorted by name, and the
     * listener receives all non-filter groups followed by all filter groups. The listener runs on
     * the IO thread, not the main thread.
     */
    private void getAllList(List<EffectGroup> downloadedList, final CompleteListener completeListener) {
        mCutieMap.clear();
        mFilterMap.clear();
        if (mDynamicDisposable!=null && !mDynamicDisposable.isDisposed()) {
            mDynamicDisposable.dispose();
        }
        final List<CuteGroupInfoForShow> ret = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<List<CuteGroupInfoForShow>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CuteGroupInfoForShow>> emitter) {
                // Must run before getLocalList and transformDynamicList, because it rebuilds
                // mDownloadedInfoId, which both of them read.
                List<CuteGroupInfoForShow> downloadedGroups = getAllDownloadedList(downloadedList);
                LogHelper.d(TAG, "subscribe: getAllList getLocalList");
                List<CuteGroupInfoForShow> localList = getLocalList();
                LogHelper.d(TAG, "subscribe: getAllList getDynamicListSync");
                DynamicResponse response = ServerApi.getDynamicListSync();
                LogHelper.d(TAG, "subscribe: getAllList dynamicResponse=" + response);
                if (response != null && response.isStatus()) {
                    List<CuteGroupInfoForShow> dynamicGroupList = transformDynamicList(response);
                    String policy = response.getUpdateType();
                    LogHelper.d(TAG, "subscribe: policy=" + policy + ",dynamicList size=" + dynamicGroupList.size());
                    // Example: with 3 bundled and 2 server groups, policy "add" (any case) gives 5
                    // groups; a null or any other policy replaces the bundled groups and gives 2.
                    if ("Add".equalsIgnoreCase(policy)) {
                        localList.addAll(dynamicGroupList);
                    } else {
                        localList.clear();
                        localList.addAll(dynamicGroupList);
                    }
                } else {
                    // When the response is missing or its status is false, a one-shot timer calls
                    // connectToStore after AdManager.CAMERA_REQ_FREQ minutes, which runs the whole
                    // request again. The timer's subscription is kept so the next getAllList can
                    // cancel it.
                    Observable.timer(AdManager.CAMERA_REQ_FREQ, TimeUnit.MINUTES).subscribeOn(
                            Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDynamicDisposable = d;
                            mDisposableHelper.addDisposable(d);
                        }

                        @Override
                        public void onNext(Long aLong) {
                            connectToStore();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("getAllList", "onError: getAllList error", e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                // Downloaded groups come first, so when groups share a sub page, the downloaded
                // one becomes the map entry and its items are listed first.
                List<CuteGroupInfoForShow> retList = new ArrayList<>();
                retList.addAll(downloadedGroups);
                retList.addAll(localList);
                emitter.onNext(retList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<List<CuteGroupInfoForShow>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposableHelper.addDisposable(d);
            }

            @Override
            public void onNext(List<CuteGroupInfoForShow> cuteGroupInfos) {
                // This inner observable has no scheduler, so it runs at once on the current IO
                // thread, and the maps are full before the outer onComplete reads them.
                Observable.fromIterable(cuteGroupInfos).subscribe(new Observer<CuteGroupInfoForShow>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CuteGroupInfoForShow groupInfoForShow) {
                        String subPage = groupInfoForShow.getSubPage();
                        String pageName = groupInfoForShow.getPageName();
                        // A group with no sub page is keyed by its page name.
                        if (TextUtils.isEmpty(subPage)) {
                            subPage = pageName;
                        }
                        Bitmap thumbnail = groupInfoForShow.getThumbnailEnable();
                        String thumbnailEnableUrl = groupInfoForShow.getGroupThumbUrl();
                        LinkedHashMap<String,CuteGroupInfoForShow> map;
                        if (MODE_NAME_FILTER.equalsIgnoreCase(pageName)) {
                            map = mFilterMap;
                        } else {
                            map = mCutieMap;
                        }
                        // Merging by key: the existing group takes the later group's bitmap, or
                        // its URL if it has no bitmap, and gets its items appended. Example: a
                        // downloaded "Festival" group followed by a server "Festival" group ends
                        // with the downloaded items first and the server items after, shown with
                        // the server bitmap.
                        if (map.containsKey(subPage)) {
                            CuteGroupInfoForShow groupInForShow = map.get(subPage);
                            if (thumbnail != null) {
                                groupInForShow.setThumbnailEnable(thumbnail);
                            } else if (thumbnailEnableUrl!=null){
                                groupInForShow.setGroupThumbUrl(thumbnailEnableUrl);
                            }
                            List<CuteFaceInfo> list = groupInForShow.getCuteFaceList();
                            list.addAll(groupInfoForShow.getCuteFaceList());
                        } else {
                            map.put(subPage,groupInfoForShow);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                LogHelper.e(TAG, "onError: getAllList Throwable", e);
            }

            @Override
            public void onComplete() {
                // Only filter groups are sorted, by name ignoring case; non-filter groups keep the
                // order in which they were merged.
                List<CuteGroupInfoForShow> filterList = new ArrayList<>(mFilterMap.values());
                for (CuteGroupInfoForShow groupInfoForShow : filterList) {
                    Collections.sort(groupInfoForShow.getCuteFaceList(), mNameComparator);
                }
                // The result lists every non-filter group before any filter group, each part in
                // map insertion order.
                ret.addAll(mCutieMap.values());
                ret.addAll(filterList);
                LogHelper.d(TAG, "getAllList: onComplete ret size=" + ret.size());
                if (completeListener != null) {
                    completeListener.onComplete(ret);
                }
            }
        });
    }

    /**
     * Turns the server response into groups. Two "Festival" groups, one filter and one non-filter,
     * are created first and removed at the end if empty. Models with no offers or named "Sticker"
     * are skipped. A Filter model makes one group per offer. A Festival model sorts the items of
     * its first offer into the two festival groups by the page name CutieManager gives each id.
     * Any other model makes one group from its first offer. Items already downloaded are left out
     * everywhere, and groups that are left empty are removed.
     */
    private List<CuteGroupInfoForShow> transformDynamicList(DynamicResponse dynamicResponse) {
        List<CuteGroupInfoForShow> retList = new ArrayList<>();
        List<DynamicResponse.ModelBean> modelBeanList = dynamicResponse.getModel();
        // An empty or missing model list returns an empty list, without the festival groups.
        if (modelBeanList==null || modelBeanList.size()<=0) {
            return retList;
        }
        CutieManager cutieManager = CutieManager.getInstance(mContext);
        CuteGroupInfoForShow festivalFilter = new CuteGroupInfoForShow();
        festivalFilter.setPageName(MODE_NAME_FILTER);
        festivalFilter.setSubPage("Festival");
        // Both festival groups use the same bundled drawable as their thumbnail, each decoded
        // separately.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                com.mediatek.camera.R.drawable.table_festival);
        festivalFilter.setThumbnailEnable(bitmap);
        retList.add(festivalFilter);
        CuteGroupInfoForShow festivalSticker = new CuteGroupInfoForShow();
        festivalSticker.setPageName("Cutie");
        festivalSticker.setSubPage("Festival");
        festivalSticker.setThumbnailEnable(BitmapFactory.decodeResource(mContext.getResources(),
                com.mediatek.camera.R.drawable.table_festival));
        retList.add(festivalSticker);
        for (DynamicResponse.ModelBean modelBean : modelBeanList) {
            List<DynamicResponse.ModelBean.OffersBean> offersList = modelBean.getOffers();
            // Models with no offers add nothing.
            if (offersList==null || offersList.size()<=0) {
                continue;
            }
            String pageName = modelBean.getName();
            // Sticker models are ignored entirely.
            if ("Sticker".equalsIgnoreCase(pageName)) {
                continue;
            }
            //  美化滤镜
            if (MODE_NAME_FILTER.equalsIgnoreCase(pageName)) {
                for (DynamicResponse.ModelBean.OffersBean offersBean : offersList) {
                    CuteGroupInfoForShow filterGroup = new CuteGroupInfoForShow();
                    // Added before it is filled; removed further down if all of its items were
                    // already downloaded.
                    retList.add(filterGroup);
                    filterGroup.setPageName(MODE_NAME_FILTER);
                    ThumbnailImgBean thumbnailImgBean = offersBean.getThumbnailImg();
                    if (thumbnailImgBean!=null) {
                        filterGroup.setGroupThumbUrl(thumbnailImgBean.getDownloadurl());
                        String skuStr = thumbnailImgBean.getName();
                        // The group id is the text before the first space of the thumbnail name.
                        // For example, a name "F01 Warm" gives the id "F01". A name without a
                        // space gives the whole name.
                        int spaceIndex = skuStr.indexOf(" ");
                        String groupSku = spaceIndex < 0 ? skuStr : skuStr.substring(0,spaceIndex);
                        LogHelper.d(TAG, "parseDetailData: skuStr=" +skuStr+ ",spaceIndex="+spaceIndex+",groupSku=" + groupSku);
                        filterGroup.setGroupId(groupSku);
                    }
                    // The sub page is the text after the last space of the image name. Example:
                    // "Pack Soft" gives "Soft"; a name with no space gives the whole name, because
                    // lastIndexOf returns -1 and -1 + 1 is 0.
                    ImageBean imageBean = offersBean.getImg();
                    if (imageBean!=null) {
                        String subPageStr = imageBean.getName();
                        filterGroup.setSubPage(subPageStr.substring(subPageStr.lastIndexOf(" ")+1));
                    }
                    List<CuteFaceInfo> cuteFaceInfos = new ArrayList<>();
                    filterGroup.setCuteFaceList(cuteFaceInfos);
                    List<DynamicResponse.ModelBean.OffersBean.ContentBean> contentBeans = offersBean.getContent();
                    // Filter items get an id, name, thumbnail URL and reward flag but no path and
                    // no order number.
                    for (DynamicResponse.ModelBean.OffersBean.ContentBean contentBean : contentBeans) {
                        String sku = contentBean.getGpsku();
                        if (mDownloadedInfoId.contains(sku)) {
                            // 已经下载了
                            continue;
                        }
                        CuteFaceInfo cuteFaceInfo = new CuteFaceInfo();
                        cuteFaceInfo.setId(sku);
                        cuteFaceInfo.setName(contentBean.getName());
                        cuteFaceInfo.setPageName(MODE_NAME_FILTER);
                        cuteFaceInfo.setSubPage(filterGroup.getSubPage());
                        cuteFaceInfo.setThumbUrl(contentBean.getThumbnailUrl());
                        // The reward video flag is on only when the incentive value is exactly 1.
                        cuteFaceInfo.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);
                        cuteFaceInfos.add(cuteFaceInfo);
                    }
                    if (cuteFaceInfos.size()<=0) {
                        retList.remove(filterGroup);
                    }
                }
            } else if ("Festival".equalsIgnoreCase(pageName)) {
                // Only the first offer of a Festival model is read.
                DynamicResponse.ModelBean.OffersBean offersBean = offersList.get(0);
                List<DynamicResponse.ModelBean.OffersBean.ContentBean> contentBeans = offersBean.getContent();
                for (DynamicResponse.ModelBean.OffersBean.ContentBean contentBean : contentBeans) {
                    String sku = contentBean.getGpsku();
                    if (mDownloadedInfoId.contains(sku)) {
                        // 已经下载了
                        continue;
                    }
                    // The page name comes from CutieManager for each id, not from the response.
                    String type = cutieManager.getPageName(sku);
                    // This test is case-sensitive, unlike the equalsIgnoreCase checks on model
                    // names.
                    if (MODE_NAME_FILTER.equals(type)) {
                        CuteFaceInfo cuteFaceInfo = new CuteFaceInfo();
                        cuteFaceInfo.setId(sku);
                        cuteFaceInfo.setName(contentBean.getName());
                        cuteFaceInfo.setPageName(MODE_NAME_FILTER);
                        cuteFaceInfo.setSubPage("Festival");
                        cuteFaceInfo.setThumbUrl(contentBean.getThumbnailUrl());
                        cuteFaceInfo.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);
                        festivalFilter.addCuteFaceInfo(cuteFaceInfo);
                    } else if (!"Sticker".equals(type)) {
                        CuteFaceInfo cuteFaceInfo = new CuteFaceInfo();
                        cuteFaceInfo.setId(sku);
                        cuteFaceInfo.setName(contentBean.getName());
                        cuteFaceInfo.setPageName("Cutie");
                        cuteFaceInfo.setSubPage("Festival");
                        cuteFaceInfo.setThumbUrl(contentBean.getThumbnailUrl());
                        cuteFaceInfo.setOrderNum(contentBean.getOrderNum());
                        cuteFaceInfo.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);
                        festivalSticker.addCuteFaceInfo(cuteFaceInfo);
                    }
                }
            } else {
                //  其他普通美化信息
                DynamicResponse.ModelBean.OffersBean offersBean = offersList.get(0);
                CuteGroupInfoForShow groupInfoForShow = new CuteGroupInfoForShow();
                retList.add(groupInfoForShow);
                groupInfoForShow.setSubPage(pageName);
                String tempPageName = null;
                List<CuteFaceInfo> cuteFaceInfos = new ArrayList<>();
                groupInfoForShow.setCuteFaceList(cuteFaceInfos);
                List<DynamicResponse.ModelBean.OffersBean.ContentBean> contentBeans = offersBean.getContent();
                for (DynamicResponse.ModelBean.OffersBean.ContentBean contentBean : contentBeans) {
                    String sku = contentBean.getGpsku();
                    if (mDownloadedInfoId.contains(sku)) {
                        // 已经下载了
                        continue;
                    }
                    // The page name is taken once, from the first item that is kept, and reused
                    // for the rest. If that lookup is empty, the next item looks it up again,
                    // while earlier items keep the empty value.
                    if (TextUtils.isEmpty(tempPageName)) {
                        tempPageName = cutieManager.getPageName(sku);
                        groupInfoForShow.setPageName(tempPageName);
                    }
                    CuteFaceInfo cuteFaceInfo = new CuteFaceInfo();
                    cuteFaceInfo.setId(sku);
                    cuteFaceInfo.setName(contentBean.getName());
                    cuteFaceInfo.setPageName(tempPageName);
                    cuteFaceInfo.setSubPage(pageName);
                    cuteFaceInfo.setThumbUrl(contentBean.getThumbnailUrl());
                    cuteFaceInfo.setOrderNum(contentBean.getOrderNum());
                    cuteFaceInfo.setShowRewardVideo(contentBean.getIncentiveEffect() == 1);
                    cuteFaceInfos.add(cuteFaceInfo);
                }
                if (cuteFaceInfos.size()<=0) {
                    retList.remove(groupInfoForShow);
                }
            }
        }
        // Example: a response with no Festival model leaves both festival groups empty, so both
        // are removed here.
        if (festivalFilter.getCuteFaceList().size()<=0) {
            // 取消节日美化
            retList.remove(festivalFilter);
        }
        if (festivalSticker.getCuteFaceList().size()<=0) {
            // 取消节日贴纸
            retList.remove(festivalSticker);
        }
        return retList;
    }

    /**
     * Turns each changed EffectGroup into a group holding its page name, sub page, decoded
     * thumbnail and one CuteFaceInfo per EffectInfo, adding each id to mDownloadedInfoId only
     * once. The inner observable has no scheduler, so the group is complete before it is returned.
     * A failure is printed and the group is still returned with what was filled so far.
     */
    private Observable<CuteGroupInfoForShow> getChangedGroupListObv(final List<EffectGroup> changedGroupList) {
        return Observable.fromIterable(changedGroupList).map(new Function<EffectGroup, CuteGroupInfoForShow>() {
            @Override
            public CuteGroupInfoForShow apply(EffectGroup effectGroup) {
                final CuteGroupInfoForShow groupInfoForShow = new CuteGroupInfoForShow();
                try {
                    LogHelper.d(TAG, "iterate EffectGroup : =" + effectGroup);
                    final String subPage, pageName, tableThumbUri;
                    subPage = effectGroup.getSubPage();
                    pageName = effectGroup.getPageName();
                    tableThumbUri = effectGroup.getTableThumbUri();
                    groupInfoForShow.setPageName(pageName);
                    groupInfoForShow.setSubPage(subPage);
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, so
                    // the thumbnail may be null; later merges only replace a thumbnail with a
                    // non-null one.
                    groupInfoForShow.setThumbnailEnable(BitmapFactory.decodeFile(tableThumbUri));
                    Observable.fromIterable(effectGroup.getInfoList()).subscribe(new Observer<EffectInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposableHelper.addDisposable(d);
                        }

                        @Override
                        public void onNext(EffectInfo effectInfo) {
                            String gpSkuId = effectInfo.getGpSuk();
                            CuteFaceInfo faceInfo = new CuteFaceInfo(effectInfo);
                            groupInfoForShow.addCuteFaceInfo(faceInfo);
                            if (!mDownloadedInfoId.contains(gpSkuId)) {
                                mDownloadedInfoId.add(gpSkuId);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return groupInfoForShow;
            }
        });
    }

    /**
     * Clears mDownloadedInfoId and refills it from every EffectInfo while it builds one group per
     * EffectGroup. Ids are added without checking for duplicates here. A failure in one group is
     * logged, and the loop goes on with the next group.
     */
    private List<CuteGroupInfoForShow> getAllDownloadedList(List<EffectGroup> downloadedList) {
        mDownloadedInfoId.clear();

        List<CuteGroupInfoForShow> retList = new ArrayList<>();
        for (EffectGroup effectGroup : downloadedList) {
            CuteGroupInfoForShow groupInfoForShow = new CuteGroupInfoForShow();
            try {
                String subPage, pageName, tableThumbUri;
                subPage = effectGroup.getSubPage();
                pageName = effectGroup.getPageName();
                tableThumbUri = effectGroup.getTableThumbUri();
                groupInfoForShow.setPageName(pageName);
                groupInfoForShow.setSubPage(subPage);
                groupInfoForShow.setThumbnailEnable(BitmapFactory.decodeFile(tableThumbUri));
                // Whether a group counts as already present depends on CuteGroupInfoForShow's
                // equality.
                if (!retList.contains(groupInfoForShow)) {
                    retList.add(groupInfoForShow);
                }
                List<EffectInfo> effectInfoList = effectGroup.getInfoList();
                for (EffectInfo effectInfo : effectInfoList) {
                    CuteFaceInfo faceInfo = new CuteFaceInfo(effectInfo);
                    groupInfoForShow.addCuteFaceInfo(faceInfo);
                    mDownloadedInfoId.add(effectInfo.getGpSuk());
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getAllDownloadedList: " ,e);
            }
        }
        return retList;
    }

    /**
     * Synchronized because it runs both on IO threads, from notifyCuteInfoChanged, and from
     * applyGroupInfo. The Callback hears about every non-null path first. The GL controller is set
     * only when the path changes, and a null path is always forwarded. Example: "a" then "a" sets
     * it once; "a", null, "a" sets it three times, because null resets mCurApplyingPath.
     */
    synchronized void applyCuteFace(IBingcooGLController GLController, String pageName, String subPage, String path) {
        LogHelper.d(TAG, "applyCuteFace: mode=" + pageName + ",subPage=" + subPage + ",path=" + path);
        if (mCallback != null && path!=null) {
            mCallback.beforeApplyCute(pageName, subPage, path);
        }
        if (path==null || !path.equals(mCurApplyingPath)) {
            mCurApplyingPath = path;
            GLController.setCuteFacePath(path);
        }
    }

    /**
     * Looks only in filter groups. It returns at once when the sub page is empty or unknown.
     * Otherwise it picks the first item whose id equals cuteId or, when cuteId is null, the first
     * item with a non-http path. It then clears every selection, marks that item, updates the UI
     * and the Callback, records the statistic and applies the path.
     */
    void applyGroupInfo(String pageName, String subPage, String cuteId) {
        LogHelper.d(TAG, "applyGroupInfo: mode=" + pageName + ",subPage=" + subPage);
        if (TextUtils.isEmpty(subPage) || !mFilterMap.containsKey(subPage)) {
            return;
        }
        try {
            CuteGroupInfoForShow group = mFilterMap.get(subPage);
            List<CuteFaceInfo> filters = group.getCuteFaceList();
            CuteFaceInfo cuteFaceInfo = null;
            for (CuteFaceInfo faceInfo : filters) {
                String path = faceInfo.getPath();
                String id = faceInfo.getId();
                // && binds tighter than ||: an item matches by id, or, only when cuteId is null,
                // by having a path that does not start with "http".
                if (id!=null && id.equals(cuteId) || (cuteId==null && path!=null && !path.startsWith("http"))) {
                    cuteFaceInfo = faceInfo;
                    break;
                }
            }
            LogHelper.d(TAG, "applyGroupInfo: cuteFaceInfo=" + cuteFaceInfo);
            // If no item matches, nothing is changed or applied.
            if (cuteFaceInfo != null) {
                unselectedAll();
                cuteFaceInfo.setSelected(true);
                mCuteFaceModeUI.setSelectedFilter(cuteFaceInfo);
                if (mCallback != null) {
                    mCallback.onPrepareGroupList(mCuteFaceModeUI.getAllGroupInfos());
                }
                Statistics.getInstance(mContext).record(mContext, cuteFaceInfo.getName(), 40);
                LogHelper.d(TAG, "applyGroupInfo: applyCuteFace");
                applyCuteFace(mGLController, pageName, subPage, cuteFaceInfo.getPath());
                mCuteFaceModeUI.getSelectedListener().setSelectedFilter(cuteFaceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "applyGroupInfo: ",e);
        }
    }

    /**
     * Does nothing until connectToStore has run. The flags make the next change notification apply
     * a downloaded filter straight away.
     */
    public void download(CuteGroupInfoForShow groupInfoForShow) {
        if (mService != null) {
            sIsFromDownload = true;
            sDownloadSuccess = false;
            mService.showDownloadDialog(mContext, groupInfoForShow);
        }
    }

    /**
     * Store callbacks. Both run their work on IO threads, so the maps and selection flags are
     * written off the main thread.
     */
    private StoreManager.IStoreListener mListener = new StoreManager.IStoreListener() {
        @Override
        public void onRequestAllEffectGroup(final List<EffectGroup> downloadedList) {
            getAllList(downloadedList, new CompleteListener() {
                @Override
                public void onComplete(List<CuteGroupInfoForShow> list) {
                    LogHelper.d(TAG, "getCuteGroupList onComplete: list= " + list);
                    // With no pending request, the UI's current selection is used, so a reload
                    // keeps the item the user had picked.
                    if (mApplyInfo == null) {
                        if (mCuteFaceModeUI.getSelectedCutie()!=null) {
                            mApplyInfo = mCuteFaceModeUI.getSelectedCutie();
                        }
                    }
                    if (mApplyInfo != null) {
                        // Flattens every group into its items. There is no scheduler, so all flags
                        // are set before the Callback below runs.
                        Observable.fromIterable(list).flatMap(new Function<CuteGroupInfoForShow, Observable<CuteFaceInfo>>() {
                            @Override
                            public Observable<CuteFaceInfo> apply(CuteGroupInfoForShow cuteGroupInfoForShow) {
                                return Observable.fromIterable(cuteGroupInfoForShow.getCuteFaceList());
                            }
                        }).subscribe(new Observer<CuteFaceInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposableHelper.addDisposable(d);
                            }

                            @Override
                            public void onNext(CuteFaceInfo cuteFaceInfo) {
                                String path = cuteFaceInfo.getPath();
                                String id = cuteFaceInfo.getId();
                                String pageName = cuteFaceInfo.getPageName();
                                // Every item's flag is rewritten, so only the matching item stays
                                // selected. When both the path and the page name or id are
                                // missing, flags are left unchanged.
                                if (mApplyInfo.getPath() != null) {
                                    if (mApplyInfo.getPath().equals(path)) {
                                        cuteFaceInfo.setSelected(true);
                                    } else {
                                        cuteFaceInfo.setSelected(false);
                                    }
                                } else if (mApplyInfo.getPageName() != null && mApplyInfo.getId() != null) {
                                    if (mApplyInfo.getPageName().equals(pageName)
                                            && mApplyInfo.getId().equals(id)) {
                                        // The matched item's path is copied into the request so
                                        // the Callback below gets a path to apply.
                                        mApplyInfo.setPath(path);
                                        cuteFaceInfo.setSelected(true);
                                    } else {
                                        cuteFaceInfo.setSelected(false);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        // The Callback gets the request even when nothing matched; in that case
                        // the path can still be null.
                        if (mCallback != null) {
                            mCallback.applyCute(mApplyInfo.getPageName(), mApplyInfo.getSubPage(), mApplyInfo.getPath());
                        }
                        // Consumed, so later reloads fall back to the UI selection.
                        mApplyInfo = null;
                    } else if (!TextUtils.isEmpty(mApplySubPage) && !TextUtils.isEmpty(mApplyTypeName)) {
                        LogHelper.d(TAG, "onRequestAllEffectGroup onComplete: mApplySubPage=" + mApplySubPage + ",mApplyTypeName=" + mApplyTypeName);
                        // A list the anonymous observer can fill; it holds at most one item, the
                        // first match.
                        final List<CuteFaceInfo> firstInfo = new ArrayList<>();
                        Observable.fromIterable(list).flatMap(new Function<CuteGroupInfoForShow, Observable<CuteFaceInfo>>() {
                            @Override
                            public Observable<CuteFaceInfo> apply(CuteGroupInfoForShow cuteGroupInfoForShow) {
                                return Observable.fromIterable(cuteGroupInfoForShow.getCuteFaceList());
                            }
                        }).subscribe(new Observer<CuteFaceInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposableHelper.addDisposable(d);
                            }

                            @Override
                            public void onNext(CuteFaceInfo cuteFaceInfo) {
                                String id = cuteFaceInfo.getId();
                                // When an id was given, page and sub page are ignored, and the
                                // first item with that id across all groups wins; downloaded
                                // groups come first in the list.
                                if (mApplyCuteId != null) {
                                    if (mApplyCuteId.equals(id) && firstInfo.isEmpty()) {
                                        LogHelper.d(TAG, "onNext: apply group first info=" + cuteFaceInfo);
                                        firstInfo.add(cuteFaceInfo);
                                        cuteFaceInfo.setSelected(true);
                                    } else {
                                        cuteFaceInfo.setSelected(false);
                                    }
                                } else {
                                    String pageName = cuteFaceInfo.getPageName();
                                    String subPage = cuteFaceInfo.getSubPage();
                                    if (mApplySubPage.equalsIgnoreCase(subPage)
                                            && mApplyTypeName.equalsIgnoreCase(pageName) && firstInfo.isEmpty()) {
                                        LogHelper.d(TAG, "onNext: apply group first info=" + cuteFaceInfo);
                                        firstInfo.add(cuteFaceInfo);
                                        cuteFaceInfo.setSelected(true);
                                    } else {
                                        cuteFaceInfo.setSelected(false);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        // Applies only when a Callback is set and an item matched; the statistic
                        // is recorded on the UI thread.
                        if (mCallback != null && firstInfo.size() > 0) {
                            mCuteFaceModeUI.setSelectedFilter(firstInfo.get(0));
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Statistics.getInstance(mContext).record(mContext, firstInfo.get(0).getName(), 40);
                                }
                            });
                            mCallback.applyCute(mApplyTypeName, mApplySubPage, firstInfo.get(0).getPath());
                        }
                        // The group request is cleared whether or not anything matched.
                        mApplySubPage = null;
                        mApplyTypeName = null;
                        mApplyCuteId = null;
                    }
                    // The list reaches the Callback last, after selection flags are set, and still
                    // on the IO thread.
                    if (mCallback != null) {
                        mCallback.onPrepareGroupList(list);
                    }
                }
            });
        }

        @Override
        public void notifyCuteInfoChanged(final List<EffectGroup> downloadedList) {
            LogHelper.d(TAG, "notifyCuteInfoChanged: notifyCuteInfoChanged start");
            if (downloadedList==null || downloadedList.size()<=0) {
                return;
            }
            LogHelper.d(TAG, "notifyCuteInfoChanged: EffectGroup=" + downloadedList.get(0));
            getChangedGroupListObv(downloadedList).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<CuteGroupInfoForShow>() {
                // Counts emissions so the i-th emitted group is paired with downloadedList.get(i);
                // getChangedGroupListObv emits in list order, so the index lines up.
                private int mEmitIndex = 0;
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposableHelper.addDisposable(d);
                }

                @Override
                public void onNext(CuteGroupInfoForShow groupInfoForShow) {
                    String pageName = groupInfoForShow.getPageName();
                    String subPage = groupInfoForShow.getSubPage();
                    String key;
                    // Uses the same key rule as getAllList, so both find the same entry.
                    if (TextUtils.isEmpty(subPage)) {
                        key = pageName;
                    } else {
                        key = subPage;
                    }
                    boolean isFilter = MODE_NAME_FILTER.equalsIgnoreCase(pageName);
                    Bitmap thumb = groupInfoForShow.getThumbnailEnable();
                    LinkedHashMap<String,CuteGroupInfoForShow> map;
                    if (isFilter) {
                        map = mFilterMap;
                    } else{
                        map = mCutieMap;
                    }
                    // Existing group: items are matched by id. Each match takes the incoming path,
                    // name and download time, and ids with no match are collected to be added.
                    if (map.containsKey(key)) {
                        CuteGroupInfoForShow tempGroupInfo = map.get(key);
                        if (thumb!=null) {
                            tempGroupInfo.setThumbnailEnable(thumb);
                        }
                        List<CuteFaceInfo> equalList = tempGroupInfo.getCuteFaceList();
                        List<CuteFaceInfo> list = groupInfoForShow.getCuteFaceList();
                        List<CuteFaceInfo> addInfo = new ArrayList<>();
                        for (CuteFaceInfo faceInfo : list) {
                            String equalId = faceInfo.getId();
                            String equalPath = faceInfo.getPath();
                            String oldName = faceInfo.getName();
                            List<CuteFaceInfo> tempEqualList = new ArrayList<>();
                            // Incoming items without an id are skipped: they are neither merged
                            // nor added.
                            if (equalId == null) {
                                continue;
                            }
                            for (CuteFaceInfo cuteFaceInfo : equalList) {
                                String id = cuteFaceInfo.getId();
                                if (id!=null && id.equals(equalId)) {
                                    tempEqualList.add(cuteFaceInfo);
                                    // 刷新下载地址
                                    cuteFaceInfo.setPath(equalPath);
                                    cuteFaceInfo.setName(oldName);
                                    cuteFaceInfo.setDownloadTime(faceInfo.getDownloadTime());
                                }
                            }
                            if (tempEqualList.size()==0) {
                                addInfo.add(faceInfo);
                            } else if (!isFilter){
                                tempGroupInfo.removeCuteFaceInfo(tempEqualList);
                                tempGroupInfo.addCuteFaceInfo(0,tempEqualList);
                            }
                        }
                        // New items go to the front of a non-filter group and to the end of a
                        // filter group; filter items are only sorted by name in getAllList.
                        if (addInfo.size()>0) {
                            if (isFilter) {
                                tempGroupInfo.addCuteFaceInfo(addInfo);
                            } else {
                                tempGroupInfo.addCuteFaceInfo(0,addInfo);
                            }
                        }
                        // 将该组放在第一位
                        if (isFilter) {
                            // Moves the key to the front of a LinkedHashMap. It copies the map,
                            // clears it, puts the key, drops the key from the copy and appends the
                            // rest. Example: order A, B, C with key B becomes B, A, C. Non-filter
                            // groups that already exist keep their position.
                            LinkedHashMap<String,CuteGroupInfoForShow> tempMap = new LinkedHashMap<>(map);
                            mFilterMap.clear();
                            mFilterMap.put(key,tempGroupInfo);
                            tempMap.remove(key);
                            mFilterMap.putAll(tempMap);
                        }
                    }else {
                        // The copy is taken before clearing because map is the same object as the
                        // map being rebuilt. The key is absent, so the new group is put first,
                        // ahead of all earlier entries, with no duplicate.
                        LinkedHashMap<String,CuteGroupInfoForShow> tempMap = new LinkedHashMap<>(map);
                        if (isFilter) {
                            mFilterMap.clear();
                            mFilterMap.put(key,groupInfoForShow);
                            mFilterMap.putAll(tempMap);
                        }else {
                            mCutieMap.clear();
                            mCutieMap.put(key,groupInfoForShow);
                            mCutieMap.putAll(tempMap);
                        }
                    }
                    //准备应用
                    String downloadId;
                    String downloadPath = null;
                    String downloadName = null;
                    // Reads the first effect of the changed group being emitted. A group with no
                    // effects has nothing to apply.
                    List<EffectInfo> changedInfos = downloadedList.get(mEmitIndex++).getInfoList();
                    EffectInfo effectInfo = changedInfos.isEmpty() ? null : changedInfos.get(0);
                    // getSelectInfo clears every selection and marks the item with this id in the
                    // group; its return value is only logged.
                    if (effectInfo != null) {
                        downloadId = effectInfo.getGpSuk();
                        downloadPath = effectInfo.getUriValue();
                        downloadName = effectInfo.getName();
                        LogHelper.d(TAG, "sDownloadSuccess: downloadId=" + downloadId + ",subPage=" + subPage + ",pageName=" + pageName+",downloadPath="+downloadPath);
                        if (downloadId!=null && pageName!=null) {
                            CuteFaceInfo select = getSelectInfo(pageName,subPage,downloadId);
                            LogHelper.d(TAG, "notifyCuteInfoChanged: getSelectInfo select="+select);
                        }
                    }
                    // Only the first notification after download consumes the flag. A non-filter
                    // download clears it without applying anything here.
                    if (sIsFromDownload) {
                        sIsFromDownload = false;
                        sDownloadSuccess = true;
                        if (isFilter) {
                            // Applied on the IO thread; the statistic is recorded on the UI
                            // thread.
                            applyCuteFace(mGLController, pageName, subPage, downloadPath);
                            final String finalDownloadName = downloadName;
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Statistics.getInstance(mContext).record(mContext, finalDownloadName, 40);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LogHelper.e(TAG, "notifyCuteInfoChanged onError: " ,e);
                }

                @Override
                public void onComplete() {
                }
            });
        }
    };

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Compares names ignoring case; both names must be non-null.
     */
    private Comparator<CuteFaceInfo> mNameComparator = new Comparator<CuteFaceInfo>() {
        @Override
        public int compare(CuteFaceInfo o1, CuteFaceInfo o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    /**
     * Registers the listener only the first time, but every call asks the store for a fresh full
     * list, which comes back through onRequestAllEffectGroup. The retry timer in getAllList calls
     * this too.
     */
    void connectToStore() {
        if (mService == null) {
            mService = StoreManager.getInstance();
            mService.registerListener(mListener);
        }
        mService.requestAllCuteInfos(mContext);
    }

    /**
     * After this, connectToStore gets the instance and registers the listener again.
     */
    void disconnectToStore() {
        if (mService != null) {
            mService.unregisterListener();
            mService = null;
        }
    }

    /**
     * Receives the merged list from getAllList, on the IO thread.
     */
    interface CompleteListener {
        void onComplete(List<CuteGroupInfoForShow> list);
    }

    /**
     * Callbacks to the mode; this class calls them from IO threads as well as from the caller's
     * thread.
     */
    public interface Callback {
        void beforeApplyCute(String pageName, String subPage, String path);
        void onCuteStatusChanged();
        void applyCute(String pageName, String subPage, String path);
        void onPrepareGroupList(List<CuteGroupInfoForShow> cuteList);
    }

    /**
     * Emits the items of the one group matching the page name and sub page, using the same map and
     * key rules as getAllList. It emits nothing when no entry has that key. There is no scheduler,
     * so subscribing runs it at once.
     */
    private Observable<CuteFaceInfo> getCuteObv(String pageName, String subPage) {
        if (TextUtils.isEmpty(subPage)) {
            subPage = pageName;
        }
        final LinkedHashMap<String,CuteGroupInfoForShow> map;
        if (MODE_NAME_FILTER.equalsIgnoreCase(pageName)) {
            map = mFilterMap;
        } else{
            map = mCutieMap;
        }
        final String key = subPage;
        return Observable.just(map).filter(new Predicate<Map<String, CuteGroupInfoForShow>>() {
            @Override
            public boolean test(Map<String, CuteGroupInfoForShow> map) {
                // The key is null only when both the sub page and the page name are null; then
                // nothing is emitted.
                return map != null&&key!=null;
            }
        }).flatMap(new Function<Map<String, CuteGroupInfoForShow>, Observable<Map.Entry<String,CuteGroupInfoForShow>>>() {
            @Override
            public Observable<Map.Entry<String,CuteGroupInfoForShow>> apply(Map<String, CuteGroupInfoForShow> map) {
                return Observable.fromIterable(map.entrySet());
            }
        }).filter(new Predicate<Map.Entry<String, CuteGroupInfoForShow>>() {
            @Override
            public boolean test(Map.Entry<String, CuteGroupInfoForShow> entry) {
                // The key comparison is case-sensitive, while the Filter page-name test above
                // ignores case.
                return entry.getKey().equals(key);
            }
        }).flatMap(new Function<Map.Entry<String, CuteGroupInfoForShow>, Observable<CuteFaceInfo>>() {
            @Override
            public Observable<CuteFaceInfo> apply(Map.Entry<String, CuteGroupInfoForShow> entry) {
                return Observable.fromIterable(entry.getValue().getCuteFaceList());
            }
        });
    }

    /**
     * Emits every item of all non-filter groups, then of all filter groups, synchronously.
     */
    private Observable<CuteFaceInfo> getAllCuteObv() {
        return Observable.just(mCutieMap, mFilterMap).filter(new Predicate<Map<String, CuteGroupInfoForShow>>() {
            @Override
            public boolean test(Map<String, CuteGroupInfoForShow> map) {
                return map != null;
            }
        }).flatMap(new Function<Map<String, CuteGroupInfoForShow>, Observable<Map.Entry<String,CuteGroupInfoForShow>>>() {
            @Override
            public Observable<Map.Entry<String,CuteGroupInfoForShow>> apply(Map<String, CuteGroupInfoForShow> map) {
                return Observable.fromIterable(map.entrySet());
            }
        }).flatMap(new Function<Map.Entry<String, CuteGroupInfoForShow>, Observable<CuteFaceInfo>>() {
            @Override
            public Observable<CuteFaceInfo> apply(Map.Entry<String, CuteGroupInfoForShow> entry) {
                return Observable.fromIterable(entry.getValue().getCuteFaceList());
            }
        });
    }

    /**
     * Clears the selected flag on every item in both maps; it finishes before it returns.
     */
    private void unselectedAll() {
        getAllCuteObv().subscribe(new Observer<CuteFaceInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposableHelper.addDisposable(d);
            }

            @Override
            public void onNext(CuteFaceInfo cuteFaceInfo) {
                cuteFaceInfo.setSelected(false);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Clears every selection, then in the group for this page name and sub page marks each item
     * with the given id. It returns the first match, or null when there is none. On a match, the
     * Callback gets copies of both maps' groups, non-filter first.
     */
    CuteFaceInfo getSelectInfo(String pageName, String subPage, final String id) {
        LogHelper.d(TAG, "getSelectInfo() called with: pageName = [" + pageName + "], subPage = [" + subPage + "], id = [" + id + "]");
        unselectedAll();
        List<CuteFaceInfo> list = subscribeAndGetResultList(getCuteObv(pageName,subPage).filter(new Predicate<CuteFaceInfo>() {
            @Override
            public boolean test(CuteFaceInfo cuteFaceInfo) {
                String faceId = cuteFaceInfo.getId();
                // 美化取消选中状态
                cuteFaceInfo.setSelected(false);
                return faceId != null && faceId.equals(id);
            }
        }).map(new Function<CuteFaceInfo, CuteFaceInfo>() {
            @Override
            public CuteFaceInfo apply(CuteFaceInfo cuteFaceInfo) {
                // 美化选中状态
                cuteFaceInfo.setSelected(true);
                return cuteFaceInfo;
            }
        }));
        if (list==null || list.size() == 0) {
            return null;
        } else {
            if (mCallback != null) {
                List<CuteGroupInfoForShow> groupInfoForShows = new ArrayList<>(mCutieMap.values());
                groupInfoForShows.addAll(new ArrayList<>(mFilterMap.values()));
                mCallback.onPrepareGroupList(groupInfoForShows);
            }
            return list.get(0);
        }
    }

    /**
     * Collects results by subscribing and returning at once. This works only because the
     * observables passed in have no scheduler; with one, the list would be returned before it is
     * filled. An error leaves whatever was collected up to that point.
     */
    private<T> List<T> subscribeAndGetResultList(Observable<T> observable) {
        final List<T> resultList = new ArrayList<>();
        observable.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposableHelper.addDisposable(d);
            }

            @Override
            public void onNext(T t) {
                resultList.add(t);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        return resultList;
    }

    /**
     * Clears the subscriptions, then the static maps, which also empties the maps for any other
     * instance.
     */
    void dispose() {
        mDisposableHelper.dispose();
        mCutieMap.clear();
        mFilterMap.clear();
    }

    /**
     * Creates its composite on first use. clear() disposes every held subscription but keeps the
     * composite usable, so subscriptions added after dispose are still tracked.
     */
    private class MyDisposableHelper{
        private CompositeDisposable compositeDisposable;
        void addDisposable(Disposable d) {
            if(compositeDisposable == null){
                compositeDisposable = new CompositeDisposable();
            }
            compositeDisposable.add(d);
        }

        void dispose(){
            if (compositeDisposable !=null ) {
                compositeDisposable.clear();
            }
        }
    }
}
