/*
 * Loads, caches and shows third-party ads from Facebook Audience Network and AdMob for named
 * placements ("models"), using an ordered list of ad sources per model that is fetched from the
 * server. init starts AdMob, fetches the list on an io thread, then on the main thread fills
 * mRequestParams and the static tuning values, and calls preload once. Each load method takes the
 * head of a copy of a model's source list and marks the model as loading; on failure it recurses
 * with the remaining sources, so sources are tried in server order. Loaded ads go into
 * mLoadedAdMap, which the show methods read by model key. Rewarded video also keeps a waiting
 * caller, a 6 second timeout and one full retry pass; the list, banner and pager loaders use the
 * same fallback chain but hand each ad to a listener or container instead of caching it.
 */
package com.zenlanix.cameraplus.Utils.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.SharedPrefUtils;
import com.zenlanix.cameraplus.Utils.ToastHelper;
import com.zenlanix.cameraplus.bean.AdRequestParam;
import com.zenlanix.cameraplus.bean.AdSdkResponse;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.reward.RewardItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; the per-model maps and flags live in the instance, while the tuning
 * values and sAdMobInitialized are static, so they keep their values after release() drops the
 * instance.
 */
public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private static AdManager sInstance;
    /**
     * Model keys. The same string indexes mRequestParams, mLoadedAdMap, mLoadingMap and
     * mCallbackMap, and it must equal a model name in the server list, or the preload and show
     * calls for that placement find nothing and do nothing.
     */
    public static final String MODEL_WELCOME_INTER = "XQDCP";
    public static final String MODEL_STORE_INTER = "XSDDK";
    public static final String MODEL_SETTING_INTER = "XSZDK";
    public static final String MODEL_DOWN_INTER = "XSDXZ";
    public static final String MODEL_SETTING_BANNER = "BSZHF";
    public static final String MODEL_DOWN_NATIVE_SQUARE = "NSDXZX";
    public static final String MODEL_DOWN_NATIVE_BANNER = "NSDXZZ";
    public static final String MODEL_DOWN_REWARD_VIDEO = "VSDFF";
    public static final String ALBUM_REMOVE_AD = "XSCZP";
    public static final String MODEL_PHOTO_SAVE_NATIVE = "NBCYM";
    public static final String MODEL_PHOTO_DETAIL_BANNER = "BZPXX";
    public static final String MODEL_PHOTO_ALBUM_BANNER = "BZPXQ";
    public static final int STYLE_NATIVE_53 = 53;
    public static final String BEAYTY_FACELIFE_AD = "XFLTZ";
    public static final String COLLAGE_CLICK_AD = "XMBXZ";
    public static final String EDIT_LEFT_AD = "XZXZ9";
    public static final String SAVE_BACK_HOME_AD = "XFHZY";
    /**
     * Holds the most recently loaded ad per model. The object type depends on the supplier and
     * format (Facebook InterstitialAd, NativeAd or RewardedVideoAd; AdMob interstitial,
     * app-install native or rewarded video), so every reader dispatches on it with instanceof.
     */
    private Map<String, Object> mLoadedAdMap = new HashMap<>();
    /**
     * True while a load chain for that model is in flight. A missing key counts as false in
     * modelInLoading, and this flag is what stops a second chain for the same model from starting.
     */
    private Map<String, Boolean> mLoadingMap = new HashMap<>();
    /**
     * Callers waiting for a rewarded ad that was not ready. Each entry is removed on load success,
     * on final failure in rewardLoadFail, or on timeout.
     */
    private Map<String, CutieManager.PayDownCallback> mCallbackMap = new HashMap<>();
    /**
     * Subscription of the server list request; it is disposed before a new request starts and in
     * release().
     */
    private Disposable mDisposable;
    /**
     * Per model, the ordered ad sources (supplier plus id) parsed from the server list; the named
     * setting entries are filtered out before this map is filled.
     */
    private Map<String, AdRequestParam> mRequestParams = new HashMap<>();
    private boolean initializing = false;//flag whether is requesting ad models from server
    private boolean hasDoPreload = false;//flag whether have preloaded ads
    /**
     * The 6 second timeout timer for a waiting reward request; rewardLoadSuccess disposes it so
     * the timeout toast does not fire after the ad has arrived.
     */
    private Disposable mRewardDisposable;
    /**
     * Capped at 1 in rewardLoadFail, and reset to 0 on success, on final failure and on timeout.
     */
    private int rewardRetryCnt = 0;//计数加载失败后自动重新加载的次数
    /**
     * Compared with exact string equality to the supplier field of each source to pick the AdMob
     * path. A supplier that matches neither constant is logged, and that load chain stops.
     */
    private static final String MOB_SUPPLIER = "谷歌";
    private static final String FB_SUPPLIER = "Facebook";
    /**
     * A source whose style equals this value is loaded as a banner by loadListAd and is rejected
     * by loadPagerAd.
     */
    private static final int STYLE_BANNER_45 = 45;
    /**
     * Set from the "ReRating" entry; it stays 0 until the server supplies a value.
     */
    public static int RATE_POLICY;
    /**
     * The defaults here are replaced in init only when the server entry parses to a positive
     * number; zero, negative or unparsable values keep the current value.
     */
    public static int DOWNLOAD_TIME = 4;
    public static int SAVE_TIME = 3;
    public static float SHOW_DOWN_INTER_PRO = 0.3f;//插屏广告展示概率
    public static int CAMERA_REQ_FREQ = 30;//相机页面广告请求间隔
    public static float EDIT_AD_PRO = 0;//编辑页面广告展示率
    public static float EDIT_SAVE_AD_PRO = 0;//编辑页面保存广告展示率
    /**
     * Default order, replaced by the "ResSeq" entry split on ';'.
     */
    public static List<String> RES_SEQ_STR = Arrays.asList("Festival", "PiP", "Love",
            "Cool", "Fashion", "Funny","Animal", "MY");
    /**
     * Set once by init right after MobileAds.initialize; preload is only started while it is true.
     */
    public static boolean sAdMobInitialized=false;
    public static float DYNAMIC_CACHE_DUR=1;//动态图预加载时间

    /**
     * Double-checked creation: the first call builds the instance, and a call after release()
     * builds a new one, because release() clears sInstance.
     */
    public static AdManager getInstance() {
        if (sInstance == null) {
            synchronized (AdManager.class) {
                if (sInstance == null) {
                    sInstance = new AdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * init can be called repeatedly. It returns while a server request is in flight; if sources
     * are already known it preloads once, guarded by hasDoPreload, or does nothing; it fetches the
     * list only when mRequestParams is empty.
     */
    public synchronized void init(final Context context) {
        // The AdMob SDK is started once; preload waits for this flag.
        if (!sAdMobInitialized) {
            com.google.android.gms.ads.MobileAds.initialize(context);
            sAdMobInitialized = true;
        }
        if (initializing) {//is still requesting ad models from server
            LogUtils.d(TAG, "init: initializing");
            return;
        }
        //没有在初始化广告且广告请求列表有值且还没有进行预加载,不再请求服务器,直接预加载
        if (mRequestParams.size() > 0 && !hasDoPreload) {
            if (sAdMobInitialized) {
                hasDoPreload = true;
                preload(context);
            }
            return;
        }
        //有值但未预加载的情况上面已经走过,这里只需要判断是有值的情况即可
        if (mRequestParams.size() > 0) {
            return;
        }
        // Drops any earlier request so its callbacks cannot write into mRequestParams while the
        // new one runs.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        // The network call runs on the io scheduler and the observer runs on the main thread, so
        // mRequestParams and the static settings are written on the main thread.
        Observable.create(new ObservableOnSubscribe<AdSdkResponse>() {
            @Override
            public void subscribe(ObservableEmitter<AdSdkResponse> e) throws Exception {
                AdSdkResponse adSdkResponse = ServerApi.requestADList();
                // A null response emits nothing and never completes, so the observer gets neither
                // onNext nor onComplete; the flag is therefore reset here.
                if (adSdkResponse != null) {
                    e.onNext(adSdkResponse);
                    e.onComplete();
                } else {
                    initializing = false;
                    LogUtils.e(TAG, "init ad list failed: ");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AdSdkResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs during subscribe, before the request executes. It sets
                        // initializing so overlapping init calls return early, and it clears the
                        // old sources.
                        initializing = true;
                        mRequestParams.clear();
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(AdSdkResponse adSdkResponse) {
                        // With a null list nothing is parsed; onComplete still resets
                        // initializing, and the empty map lets the next init request the list
                        // again.
                        if (adSdkResponse.getList() == null) {
                            return;
                        }
                        // Each list entry is one model; if two entries share a model name, the
                        // later one replaces the earlier in the map.
                        for (AdSdkResponse.ListBean listBean : adSdkResponse.getList()) {
                            String modelName = listBean.getModelName();
                            AdRequestParam adRequestParam = new AdRequestParam();
                            List<AdRequestParam.ADParam> paramList = new ArrayList<>();
                            adRequestParam.setModel(modelName);
                            // Each sdkList entry is either a named setting, whose value travels in
                            // the ggId field, or an ad source. Sources keep their server order in
                            // paramList, and that order is the fallback order.
                            for (AdSdkResponse.ListBean.SdkListBean sdkListBean : listBean.getSdkList()) {
                                //倒计时设置
                                if ("DownloadDu".equals(sdkListBean.getName())) {
                                    try {
                                        // Example: ggId "5" gives DOWNLOAD_TIME 5; "0" or "-1"
                                        // keeps the previous value; "abc" throws
                                        // NumberFormatException, which is caught and logged, and
                                        // the previous value stays.
                                        int downloadTime=Integer.parseInt(sdkListBean.getGgId());
                                        DOWNLOAD_TIME=downloadTime>0?downloadTime:DOWNLOAD_TIME;
                                        LogUtils.d(TAG, "DOWNLOAD_TIME=" + DOWNLOAD_TIME);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "DOWNLOAD_TIME: ", e);
                                    }
                                } else if ("SaveDu".equals(sdkListBean.getName())) {
                                    try {
                                        int saveTime=Integer.parseInt(sdkListBean.getGgId());
                                        SAVE_TIME=saveTime>0?saveTime:SAVE_TIME;
                                        LogUtils.d(TAG, "SAVE_TIME=" + SAVE_TIME);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "SAVE_TIME: ", e);
                                    }
                                } else if ("PopPro".equals(sdkListBean.getName())) {
                                    try {
                                        float showDownInterPro=Float.parseFloat(sdkListBean.getGgId());
                                        SHOW_DOWN_INTER_PRO=showDownInterPro>0?showDownInterPro:SHOW_DOWN_INTER_PRO;
                                        LogUtils.d(TAG, "SHOW_DOWN_INTER_PRO=" + SHOW_DOWN_INTER_PRO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "SHOW_DOWN_INTER_PRO: ", e);
                                    }
                                } else if ("ReRating".equals(sdkListBean.getName())) {
                                    try {
                                        // Unlike the other numeric settings, any parsable integer
                                        // is stored here, including zero and negative values.
                                        RATE_POLICY = Integer.parseInt(sdkListBean.getGgId());
                                        LogUtils.d(TAG, "RATE_POLICY=" + RATE_POLICY);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "RATE_POLICY: ", e);
                                    }
                                } else if ("ReqFreq".equals(sdkListBean.getName())) {
                                    try {
                                        // Stored without a sign check, like RATE_POLICY; an
                                        // unparsable value keeps the previous one.
                                        CAMERA_REQ_FREQ = Integer.parseInt(sdkListBean.getGgId());
                                        LogUtils.d(TAG, "CAMERA_REQ_FREQ=" + CAMERA_REQ_FREQ);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "CAMERA_REQ_FREQ: ", e);
                                    }
                                } else if ("ResSeq".equals(sdkListBean.getName())) {
                                    String seqStr = sdkListBean.getGgId();
                                    // indexOf > 0 needs a ';' after the first character. So
                                    // "Love;Cool" becomes [Love, Cool], while a single name with
                                    // no separator, or a string that starts with ';', keeps the
                                    // current list. The list from Arrays.asList is fixed-size.
                                    if (!TextUtils.isEmpty(seqStr) && seqStr.indexOf(";") > 0) {
                                        RES_SEQ_STR = Arrays.asList(seqStr.split(";"));
                                    }
                                    LogUtils.d(TAG, "RES_SEQ_STR=" + RES_SEQ_STR.size());
                                } else if ("PopProE1".equals(sdkListBean.getName())) {
                                    try {
                                        float showEditAdPro=Float.parseFloat(sdkListBean.getGgId());
                                        EDIT_AD_PRO=showEditAdPro>0?showEditAdPro:EDIT_AD_PRO;
                                        LogUtils.d(TAG, "EDIT_AD_PRO=" + EDIT_AD_PRO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "EDIT_AD_PRO: ", e);
                                    }
                                }else if ("PopProE2".equals(sdkListBean.getName())){
                                    try {
                                        float showEditAdPro=Float.parseFloat(sdkListBean.getGgId());
                                        EDIT_SAVE_AD_PRO=showEditAdPro>0?showEditAdPro:EDIT_SAVE_AD_PRO;
                                        LogUtils.d(TAG, "EDIT_SAVE_AD_PRO=" + EDIT_SAVE_AD_PRO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "EDIT_SAVE_AD_PRO: ", e);
                                    }
                                }else if ("CacheDur".equals(sdkListBean.getName())){
                                    try {
                                        float cacheDur=Float.parseFloat(sdkListBean.getGgId());
                                        DYNAMIC_CACHE_DUR=cacheDur>0?cacheDur:DYNAMIC_CACHE_DUR;
                                        LogUtils.d(TAG, "DYNAMIC_CACHE_DUR=" + DYNAMIC_CACHE_DUR);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.e(TAG, "DYNAMIC_CACHE_DUR: ", e);
                                    }
                                }else {
                                    // Any name that is not a known setting is treated as an ad
                                    // source; only its id and supplier are copied.
                                    AdRequestParam.ADParam adParam = new AdRequestParam.ADParam();
                                    adParam.setGgId(sdkListBean.getGgId());
                                    adParam.setSupplier(sdkListBean.getSupplier());
                                    paramList.add(adParam);
                                }
                            }
                            adRequestParam.setParamList(paramList);
                            // A model whose entries were all settings still gets an entry with an
                            // empty list; the preload methods return early on empty lists.
                            mRequestParams.put(modelName, adRequestParam);
                        }
                        LogUtils.d(TAG, "init: request size=" + mRequestParams.size());
                        // On the first successful fetch the preload starts here; hasDoPreload
                        // keeps later init calls from preloading again.
                        if (mRequestParams.size() > 0 && !hasDoPreload) {//执行服务器请求请求广告商返回后开始预加载
                            if (sAdMobInitialized) {
                                hasDoPreload = true;
                                preload(context);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resetting the flag lets a later init call issue the request again.
                        initializing = false;
                        LogUtils.e(TAG, "init ad list onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                        initializing = false;
                    }
                });
    }


    /**
     * Starts one load chain per placement. Placements missing from the server list are skipped by
     * the null checks inside each preload method. The edit and save-back placements are preloaded
     * only when their probability from the server is positive; because preload runs after parsing,
     * those values are already current.
     */
    private synchronized void preload(Context context) {
        preloadInters(context, MODEL_WELCOME_INTER, mRequestParams.get(MODEL_WELCOME_INTER));
        preloadInters(context, MODEL_STORE_INTER, mRequestParams.get(MODEL_STORE_INTER));
        preloadInters(context, MODEL_SETTING_INTER, mRequestParams.get(MODEL_SETTING_INTER));
        preloadInters(context, MODEL_DOWN_INTER, mRequestParams.get(MODEL_DOWN_INTER));
        // The numbers 0 and 2 are passed through as adChoicesPlacement to AdMobUtil.loadAppInstall.
        preloadNative(context, MODEL_DOWN_NATIVE_SQUARE, 0, mRequestParams.get(MODEL_DOWN_NATIVE_SQUARE));
        preloadNative(context, MODEL_DOWN_NATIVE_BANNER, 2, mRequestParams.get(MODEL_DOWN_NATIVE_BANNER));
        preloadReward(context, MODEL_DOWN_REWARD_VIDEO, mRequestParams.get(MODEL_DOWN_REWARD_VIDEO));
        preloadNative(context, MODEL_PHOTO_SAVE_NATIVE, 2, mRequestParams.get(MODEL_PHOTO_SAVE_NATIVE));
        if(EDIT_AD_PRO>0) {
            preloadInters(context, COLLAGE_CLICK_AD, mRequestParams.get(COLLAGE_CLICK_AD));
            preloadInters(context, BEAYTY_FACELIFE_AD, mRequestParams.get(BEAYTY_FACELIFE_AD));
            preloadInters(context, EDIT_LEFT_AD, mRequestParams.get(EDIT_LEFT_AD));
            preloadInters(context, ALBUM_REMOVE_AD, mRequestParams.get(ALBUM_REMOVE_AD));
        }
        if(EDIT_SAVE_AD_PRO>0){
            preloadInters(context, SAVE_BACK_HOME_AD, mRequestParams.get(SAVE_BACK_HOME_AD));
        }

    }

    /**
     * One callback per model; a second showReward for the same model replaces the earlier waiting
     * callback.
     */
    private void addModelCallback(String model, CutieManager.PayDownCallback payDownCallback) {
        mCallbackMap.put(model, payDownCallback);
    }

    public void removeModelCallback(String model) {
        mCallbackMap.remove(model);
    }

    /**
     * Returns null for a model that is absent from the server list.
     */
    public AdRequestParam getParamByModel(String model) {
        return mRequestParams.get(model);
    }

    /**
     * Rewarded-video fallback chain. For sources [A, B], it loads A; if A fails, adRequestParam
     * holds [B], rewardLoadFail returns false, and the recursion loads B. If B also fails, the
     * list is empty and rewardLoadFail decides whether to retry or report failure. After the user
     * closes the video, it restarts from the full list so that an ad is ready for the next show.
     */
    private void preloadReward(final Context context, final String model, AdRequestParam param) {
        // The loading check stops a second chain when showReward or a close event asks for a
        // reload while one is already running.
        if (param == null || param.getParamList() == null || param.getParamList().size() == 0 || modelInLoading(model)) {
            return;
        }
        // This is set before the load starts. Every failure callback resets it to false before
        // recursing, because otherwise the recursive call would stop at modelInLoading.
        mLoadingMap.put(model, true);
        final AdRequestParam adRequestParam = new AdRequestParam();
        // The list is copied so that removing the head does not change the list stored in
        // mRequestParams, which later full reloads start from.
        List<AdRequestParam.ADParam> adParamList = new ArrayList<>(param.getParamList());
        adRequestParam.setParamList(adParamList);
        AdRequestParam.ADParam adParam = adParamList.get(0);
        adRequestParam.getParamList().remove(0);
        String supplier = adParam.getSupplier();
        String id = adParam.getGgId();
        if (FB_SUPPLIER.equals(supplier)) {
            FBAdUtil.loadRewardedVideoAd(context, new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    LogUtils.d(TAG, "on fb Rewarded Video Completed: ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onRewardedVideoClosed() {
                    preloadReward(context, model, mRequestParams.get(model));
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    LogUtils.e(TAG, "load fb reward ad onError: " + adError.getErrorMessage());
                    if (ad != null) {
                        // A failed Facebook ad object is destroyed before the next source is
                        // tried.
                        ad.destroy();
                    }
                    // Cleared before rewardLoadFail or the recursion, since both re-enter
                    // preloadReward and that method checks this flag.
                    mLoadingMap.put(model, false);
                    if (rewardLoadFail(context, model, adRequestParam)) return;
                    preloadReward(context, model, adRequestParam);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    LogUtils.d(TAG, "onAdLoaded: preload admob reward success ad=" + ad);
                    mLoadingMap.put(model, false);
                    // Cached for showReward; rewardLoadSuccess then hands it to a waiting caller,
                    // if there is one.
                    mLoadedAdMap.put(model, ad);
                    rewardLoadSuccess(context, model);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            }, id);
        } else if (MOB_SUPPLIER.equals(supplier)) {
            AdMobUtil.loadRewardedVideoAd(context, new MyAdListener() {

                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object ad) {
                    LogUtils.d(TAG, "onAdLoaded: preload google reward success ad=" + ad);
                    mLoadingMap.put(model, false);
                    mLoadedAdMap.put(model, ad);
                    rewardLoadSuccess(context, model);

                }

                @Override
                public void onLoadFailed(int error) {
                    LogUtils.e(TAG, "load google reward onLoadFailed: " + error);
                    mLoadingMap.put(model, false);
                    if (rewardLoadFail(context, model, adRequestParam)) {
                        return;
                    }
                    // Next source in the chain, with the same handling as the Facebook path.
                    preloadReward(context, model, adRequestParam);
                }

                @Override
                public void onAdClosed(Object rewardAd) {
                    preloadReward(context, model, mRequestParams.get(model));
                }
            }, id);
        } else {
            // An unknown supplier ends this chain; the remaining sources are not tried and no
            // waiting callback is told.
            LogUtils.e(TAG, "preloadReward: supplier is wrong supplier=" + supplier);
            mLoadingMap.put(model, false);
        }
    }

    /**
     * Called when the 6 second timer fires. Removing the callback means a load that finishes later
     * only caches the ad and does not show it unasked, because rewardLoadSuccess finds no caller.
     */
    private void rewardTimeOut(Context context) {
        LogUtils.d(TAG, "showReward: load failed");
        //6s超时之后本次加载失败
        removeModelCallback(MODEL_DOWN_REWARD_VIDEO);
        rewardRetryCnt = 0;
        ToastHelper.getInstance(context).showToast(context, R.string.load_reward_time_out);
    }

    /**
     * Returns false while sources remain, so the caller tries the next one. With no sources left
     * and a caller waiting, it does one more pass over the full source list; the second
     * exhaustion notifies the caller of failure and resets the counter.
     */
    private boolean rewardLoadFail(Context context, String model, AdRequestParam adRequestParam) {
        // Example with a caller waiting and rewardRetryCnt 0: the first exhaustion sets the count
        // to 1 and reloads from the full list; the second exhaustion finds 1 < 1 false, so the
        // caller gets onRetryFailed, the progress is hidden and the count goes back to 0. With no
        // caller waiting it only resets the count. It returns true in both cases, because any
        // retry starts its own chain and the caller must not recurse.
        if (adRequestParam == null || adRequestParam.getParamList() == null || adRequestParam.getParamList().size() == 0) {
            CutieManager.PayDownCallback payDownCallback = mCallbackMap.get(model);
            if (payDownCallback != null && rewardRetryCnt < 1) {
                LogUtils.d(TAG, "rewardLoadFail: retry");
                rewardRetryCnt++;
                preloadReward(context, model, mRequestParams.get(model));
            } else {
                if (payDownCallback != null) {
                    LogUtils.d(TAG, "rewardLoadFail: retry failed");
                    mCallbackMap.remove(model);
                    payDownCallback.onRetryFailed();
                    payDownCallback.hideShowLoadingProgress(false);
                }
                rewardRetryCnt = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Cancels the timeout and clears the retry count. If a caller is waiting, its callback is
     * removed before showReward runs, so showReward finds the cached ad and shows it instead of
     * registering the callback and starting another wait.
     */
    private void rewardLoadSuccess(Context context, String model) {
        if (mRewardDisposable != null) {
            mRewardDisposable.dispose();
        }
        rewardRetryCnt = 0;
        CutieManager.PayDownCallback downCallback = mCallbackMap.get(model);
        if (downCallback != null) {
            downCallback.hideShowLoadingProgress(false);
            removeModelCallback(model);
            showReward(context, model, downCallback);
        }
    }

    /**
     * Shows the cached rewarded ad for the model if it is ready. Otherwise it registers the
     * callback, starts a 6 second timeout and makes sure a load chain is running. The outcome
     * reaches the caller only through callback: onRewarded, onRetryFailed and
     * hideShowLoadingProgress(true/false).
     */
    public void showReward(final Context context, final String model, final CutieManager.PayDownCallback callback) {
        // With a null model or callback nothing is loaded or shown; the progress is hidden if a
        // callback exists.
        if (model == null || callback == null) {
            if (callback != null) {
                callback.hideShowLoadingProgress(false);
            }
            return;
        }
        final Object o = mLoadedAdMap.get(model);
        LogUtils.d(TAG, "showReward: ad=" + o);
        if (o instanceof RewardedVideoAd) {
            RewardedVideoAd rewardAd = (RewardedVideoAd) o;
            // A Facebook ad is used only when it is loaded and not invalidated; otherwise
            // execution falls through to the waiting path below.
            if (rewardAd.isAdLoaded() && !rewardAd.isAdInvalidated()) {
                // Replaces the listener set at load time so that the reward and close events of
                // this showing reach this caller.
                rewardAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        LogUtils.d(TAG, "on fb Rewarded Video Completed: ");
                        // On the Facebook path the reward is granted when the video completes.
                        callback.onRewarded();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        LogUtils.d(TAG, "onLoggingImpression: ");
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        // Closing starts a new chain from the head of the full source list.
                        preloadReward(context, model, mRequestParams.get(model));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        LogUtils.d(TAG, "onError: ");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        LogUtils.d(TAG, "onAdClicked: ");
                    }
                });
                rewardAd.show();
                return;
            }
        }
        // AdMob path; it is used only while the ad reports isLoaded.
        if (o instanceof com.google.android.gms.ads.reward.RewardedVideoAd) {
            com.google.android.gms.ads.reward.RewardedVideoAd rewardAd = (com.google.android.gms.ads.reward.RewardedVideoAd) o;
            if (rewardAd.isLoaded()) {
                rewardAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {

                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        preloadReward(context, model, mRequestParams.get(model));
                    }

                    @Override
                    public void onRewarded(RewardItem reward) {
                        LogUtils.d(TAG, "on google Rewarded Video rewarded: ");
                        // On the AdMob path the reward is granted through onRewarded rather than
                        // on completion.
                        callback.onRewarded();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });
                rewardAd.show();
                return;
            }
        }
        // Reached only when no usable ad is cached. The timer fires once after 6000 ms unless
        // rewardLoadSuccess disposes it first.
        Observable.timer(6000
                , TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that rewardLoadSuccess can cancel this timer.
                        mRewardDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // On timeout the progress is hidden and rewardTimeOut drops the callback
                        // and shows a toast.
                        callback.hideShowLoadingProgress(false);
                        rewardTimeOut(context);

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Registered so that a chain finishing later finds this caller in rewardLoadSuccess or
        // rewardLoadFail.
        addModelCallback(model, callback);
        boolean isLoading = modelInLoading(model);
        // Both branches show the progress; they differ only in whether a new chain starts. A chain
        // already running will reach this callback when it finishes.
        if (isLoading) {//加载中不继续从头开始加载
            callback.hideShowLoadingProgress(true);
        } else {//没有在加载重新加载
            callback.hideShowLoadingProgress(true);
            preloadReward(context, model, mRequestParams.get(model));
        }
    }

    /**
     * Returns false for a null model or for a model never marked; otherwise it unboxes the stored
     * flag.
     */
    private boolean modelInLoading(String model) {
        if (model == null) return false;
        if (mLoadingMap.get(model) == null) {
            return false;
        } else {
            return mLoadingMap.get(model);
        }
    }

    /**
     * Interstitial fallback chain with the same head-then-rest pattern as preloadReward, but with
     * no waiting caller and no retry pass. When the sources run out, the recursive call returns at
     * the empty-list check, leaving the model not loading and the cache unchanged.
     */
    private void preloadInters(final Context context, final String model, AdRequestParam param) {
        if (param == null || param.getParamList() == null || param.getParamList().size() == 0) {
            return;
        }
        boolean isLoading = modelInLoading(model);
        if (isLoading) {
            return;
        }
        // Marked as loading before the load starts; each failure resets it so that the recursion
        // is not blocked.
        mLoadingMap.put(model, true);
        final AdRequestParam adRequestParam = new AdRequestParam();
        List<AdRequestParam.ADParam> adParamList = new ArrayList<>(param.getParamList());
        adRequestParam.setParamList(adParamList);
        AdRequestParam.ADParam currentAd = adParamList.get(0);
        adRequestParam.getParamList().remove(0);
        String id = currentAd.getGgId();
        String supplier = currentAd.getSupplier();
        if (FB_SUPPLIER.equals(supplier)) {
            LogUtils.d(TAG, "preload fb Inters: id=" + id + ",model=" + model);
            FBAdUtil.loadInterstitialAd(context, id, new AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);
                    Log.e(TAG, "onError: preload fb Interstitial fail error=" + adError.getErrorMessage());
                    if (ad != null) {
                        ad.destroy();
                    }
                    mLoadingMap.put(model, false);
                    // Next source; an empty remainder ends the chain at the first check.
                    preloadInters(context, model, adRequestParam);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    LogUtils.d(TAG, "onAdLoaded: preload fb Interstitial success ad=" + ad);
                    mLoadingMap.put(model, false);
                    Object oldDestroy = mLoadedAdMap.get(model);
                    // The previous Facebook interstitial is destroyed before it is replaced in the
                    // cache.
                    if (oldDestroy instanceof InterstitialAd) {
                        ((InterstitialAd) oldDestroy).destroy();
                    }
                    mLoadedAdMap.put(model, ad);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    super.onInterstitialDismissed(ad);
                    LogUtils.d(TAG, "on fb Interstitial Dismissed :ad=" + ad);
                    // After dismissal, every placement except the welcome one reloads from its
                    // full source list.
                    if (!MODEL_WELCOME_INTER.equals(model)) {
                        preloadInters(context, model, mRequestParams.get(model));
                    }
                }
            });
        } else if (MOB_SUPPLIER.equals(supplier)) {
            AdMobUtil.loadInterstitialAd(context, id, new MyAdListener() {
                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object ad) {
                    LogUtils.d(TAG, "onAdLoaded: preload admob Interstitial success ad=" + ad);
                    mLoadingMap.put(model, false);
                    // The AdMob path stores the new ad without destroying the old one, and its
                    // close callback does not reload.
                    mLoadedAdMap.put(model, ad);
                }

                @Override
                public void onLoadFailed(int error) {
                    Log.e(TAG, "onError: preload admob Interstitial fail error=" + error);
                    mLoadingMap.put(model, false);
                    preloadInters(context, model, adRequestParam);
                }

                @Override
                public void onAdClosed(Object ad) {
                    LogUtils.d(TAG, "on admob Interstitial Dismissed :ad=" + ad);
                }
            });
        } else {
            // An unknown supplier clears the loading flag and ends the chain.
            Log.e(TAG, "preloadInters: supplier is wrong supplier=" + supplier);
            mLoadingMap.put(model, false);
        }
    }

    /**
     * Shows the cached interstitial only when it is ready; otherwise it does nothing and starts no
     * load. Reloading after a Facebook dismissal happens in the preloadInters listener.
     */
    public void showInters(String model) {
        if (model != null) {
            Object ad = mLoadedAdMap.get(model);
            if (ad instanceof InterstitialAd) {
                InterstitialAd interstitialAd = (InterstitialAd) ad;
                boolean adInvalidated = interstitialAd.isAdInvalidated();
                boolean adLoaded = interstitialAd.isAdLoaded();
                LogUtils.d(TAG, "isAdInvalidated=" + adInvalidated + ",isAdLoaded=" + adLoaded);
                if (!adInvalidated && adLoaded) {
                    interstitialAd.show();
                }
            } else if (ad instanceof com.google.android.gms.ads.InterstitialAd) {
                com.google.android.gms.ads.InterstitialAd interstitialAd = (com.google.android.gms.ads.InterstitialAd) ad;
                boolean isLoaded = interstitialAd.isLoaded();
                LogUtils.d(TAG, "isLoaded=" + isLoaded);
                if (isLoaded) {
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * Returns true after inflating the cached native ad for the model into ad_unit. It returns
     * false when nothing usable is cached, for example while the load is still running. The ad
     * stays cached, so a later call can inflate the same object again.
     */
    public boolean showNativeAd(String model, ViewGroup ad_unit, Context context) {
        Object ad;
        if (model != null) {
            ad = mLoadedAdMap.get(model);
            if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                AdMobUtil.inflateGGNativeAd(ad_unit, context, (com.google.android.gms.ads.formats.NativeAppInstallAd) ad);
                return true;
            } else if (ad instanceof NativeAd) {
                FBAdUtil.inflateNativeAd(ad_unit, context, (NativeAd) ad);
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as showNativeAd, but it uses the picture layout of each supplier's helper.
     */
    public boolean showNativePic(String model, ViewGroup parent, Context context) {
        if (model != null) {
            Object ad = mLoadedAdMap.get(model);
            if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                AdMobUtil.inflateGGNativePic(context, parent, (com.google.android.gms.ads.formats.NativeAppInstallAd) ad);
                return true;
            } else if (ad instanceof NativeAd) {
                FBAdUtil.inflateNativeAdPic(parent, context, (NativeAd) ad);
                return true;
            }
        }
        return false;
    }

    /**
     * Native variant of the fallback chain; adChoicesPlacement is passed unchanged to every retry.
     */
    public void preloadNative(Context context, String model, int adChoicesPlacement, AdRequestParam param) {
        // preload passes 0 for the square model and 2 for the banner and photo-save models; the
        // Facebook path ignores the value.
        if (param == null || param.getParamList() == null || param.getParamList().size() == 0) {
            return;
        }
        boolean isLoading = modelInLoading(model);
        if (isLoading) {
            return;
        }
        mLoadingMap.put(model, true);
        final AdRequestParam adRequestParam = new AdRequestParam();
        List<AdRequestParam.ADParam> adParamList = new ArrayList<>(param.getParamList());
        adRequestParam.setParamList(adParamList);
        AdRequestParam.ADParam currentAd = adParamList.get(0);
        adRequestParam.getParamList().remove(0);
        String supplier = currentAd.getSupplier();
        String id = currentAd.getGgId();
        if (FB_SUPPLIER.equals(supplier)) {
            FBAdUtil.loadNativeAd(context, id, new MyAdListener() {
                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object ad) {
                    LogUtils.d(TAG, "onAdLoaded: preload fb native success model=" + model);
                    mLoadingMap.put(model, false);
                    Object oldDestroy = mLoadedAdMap.get(model);
                    // destroyAd ignores null and destroys a previous Facebook native or AdMob
                    // app-install ad before it is replaced.
                    destroyAd(oldDestroy);
                    mLoadedAdMap.put(model, ad);
                }

                @Override
                public void onLoadFailed(int error) {
                    LogUtils.d(TAG, "onError: preload fb native fail error=" + error);
                    mLoadingMap.put(model, false);
                    // Failure moves to the next source with the same adChoicesPlacement.
                    preloadNative(context, model, adChoicesPlacement, adRequestParam);
                }

                @Override
                public void onAdClosed(Object ad) {

                }
            });
        } else if (MOB_SUPPLIER.equals(supplier)) {
            AdMobUtil.loadAppInstall(context, id, adChoicesPlacement, new MyAdListener() {
                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object o) {
                    LogUtils.d(TAG, "onAdLoaded: preload admob native success model=" + model);
                    mLoadingMap.put(model, false);
                    Object oldDestroy = mLoadedAdMap.get(model);
                    destroyAd(oldDestroy);
                    mLoadedAdMap.put(model, o);
                }

                @Override
                public void onLoadFailed(int error) {
                    LogUtils.d(TAG, "onError: preload admob native fail error=" + error);
                    mLoadingMap.put(model, false);
                    preloadNative(context, model, adChoicesPlacement, adRequestParam);
                }

                @Override
                public void onAdClosed(Object o) {

                }
            });
        } else {
            LogUtils.e(TAG, "preloadNative: supplier is wrong supplier=" + supplier);
            mLoadingMap.put(model, false);
        }
    }

    /**
     * Loads one banner from one source and forwards the result to listener without caching it.
     * Facebook banners use the fixed 50 dp height; the AdMob size comes from calListBannerSize.
     * For an unknown supplier or a null ad no callback fires, so a chain built on this method
     * stops silently.
     */
    private void loadListSingleBanner(final Context context, AdRequestParam.ADParam ad
            , MyAdListener listener) {
        if (ad == null) {
            return;
        }
        final MyAdListener adListener = listener;
        String supplier = ad.getSupplier();
        String id = ad.getGgId();
        if (FB_SUPPLIER.equals(supplier)) {
            FBAdUtil.getFBBannerAd(context, id, AdSize.BANNER_HEIGHT_50, new MyAdListener() {
                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object o) {
                    if (adListener != null) {
                        adListener.onAdLoaded(o);
                    }
                }

                @Override
                public void onLoadFailed(int error) {
                    if (adListener != null) {
                        adListener.onLoadFailed(error);
                    }
                }

                @Override
                public void onAdClosed(Object o) {

                }
            });

        } else if (MOB_SUPPLIER.equals(supplier)) {
            com.google.android.gms.ads.AdSize size = calListBannerSize(context);
            AdMobUtil.loadBannerAd(size, context, id, new MyAdListener() {
                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object o) {
                    if (adListener != null) {
                        adListener.onAdLoaded(o);
                    }
                }

                @Override
                public void onLoadFailed(int error) {
                    if (adListener != null) {
                        adListener.onLoadFailed(error);
                    }
                }

                @Override
                public void onAdClosed(Object o) {

                }
            });
        }
    }

    /**
     * Picks the widest AdMob banner that fits the screen width in dp minus 24. Example: 360 dp
     * gives 336, which is not above FULL_BANNER's 468 but is above BANNER's 320, so BANNER is
     * chosen. At 320 available dp or less it falls back to SMART_BANNER.
     */
    private com.google.android.gms.ads.AdSize calListBannerSize(Context context) {
        int px = AppContext.getScreenWidth();
        int dp = ConstUtils.px2dp(context, px);
        int yuDp = dp - 24;
        LogUtils.d(TAG, "calListBannerSize: widthAvailableDp=" + yuDp);
        com.google.android.gms.ads.AdSize size;
        if (yuDp > com.google.android.gms.ads.AdSize.FULL_BANNER.getWidth()) {
            size = com.google.android.gms.ads.AdSize.FULL_BANNER;
        } else if (yuDp > com.google.android.gms.ads.AdSize.BANNER.getWidth()) {
            size = com.google.android.gms.ads.AdSize.BANNER;
        } else {
            size = com.google.android.gms.ads.AdSize.SMART_BANNER;
        }
        return size;
    }

    /**
     * Loads one native ad from one source and forwards the result without caching it;
     * adChoicesPlacement only reaches the AdMob loader. An unknown supplier fires no callback.
     */
    private void loadSingleNative(final Context context, int adChoicesPlacement, AdRequestParam.ADParam ad
            , MyAdListener listener) {
        if (ad == null) {
            return;
        }
        final MyAdListener adListener = listener;
        String supplier = ad.getSupplier();
        String id = ad.getGgId();
        if (FB_SUPPLIER.equals(supplier)) {
            FBAdUtil.loadNativeAd(context, id, new MyAdListener() {
                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object ad) {
                    if (adListener != null) {
                        adListener.onAdLoaded(ad);
                    }
                }

                @Override
                public void onLoadFailed(int error) {
                    if (adListener != null) {
                        adListener.onLoadFailed(error);
                    }
                }

                @Override
                public void onAdClosed(Object o) {

                }
            });

        } else if (MOB_SUPPLIER.equals(supplier)) {
            AdMobUtil.loadAppInstall(context, id, adChoicesPlacement, new MyAdListener() {
                @Override
                public void onRewarded() {

                }

                @Override
                public void onAdLoaded(Object ad) {
                    if (adListener != null) {
                        adListener.onAdLoaded(ad);
                    }
                }

                @Override
                public void onLoadFailed(int error) {
                    if (adListener != null) {
                        adListener.onLoadFailed(error);
                    }
                }

                @Override
                public void onAdClosed(Object o) {

                }
            });
        }
    }

    /**
     * Uncached fallback chain for list slots. Each source's style chooses banner or native
     * loading, and the first success goes to adListener. When every source fails, the final call
     * returns on the empty list and adListener never hears of it.
     */
    public void loadListAd(final Context context, List<AdRequestParam.ADParam> adParamList
            , final MyAdListener adListener) {
        if (adParamList == null || adParamList.size() == 0) {
            return;
        }
        // The list is copied so that removing the head leaves the caller's list unchanged.
        final List<AdRequestParam.ADParam> adParams = new ArrayList<>(adParamList);
        final AdRequestParam.ADParam ad = adParams.get(0);
        adParams.remove(0);
        if (ad.getStyle() == STYLE_BANNER_45) {
            loadListSingleBanner(context, ad, new MyAdListener() {
                @Override
                public void onAdLoaded(Object ad) {
                    if (adListener != null) {
                        adListener.onAdLoaded(ad);
                    }
                }

                @Override
                public void onLoadFailed(int error) {
                    loadListAd(context, adParams, adListener);
                }

                @Override
                public void onAdClosed(Object o) {

                }

                @Override
                public void onRewarded() {

                }
            });
        } else {
            // Any style other than 45 loads as a native ad with AdChoices placement 2.
            loadSingleNative(context, 2, ad, new MyAdListener() {
                @Override
                public void onAdLoaded(Object ad) {
                    if (adListener != null) {
                        adListener.onAdLoaded(ad);
                    }
                }

                @Override
                public void onLoadFailed(int error) {
                    loadListAd(context, adParams, adListener);
                }

                @Override
                public void onAdClosed(Object o) {

                }

                @Override
                public void onRewarded() {

                }
            });
        }
    }

    /**
     * Banner-only fallback chain whose first success is placed in container through parseListAd;
     * the style of each source is ignored here.
     */
    public void loadModelBanner(final Context context, List<AdRequestParam.ADParam> adParamList, final ViewGroup container) {
        if (adParamList == null || adParamList.size() == 0) {
            return;
        }
        final List<AdRequestParam.ADParam> adParams = new ArrayList<>(adParamList);
        final AdRequestParam.ADParam ad = adParams.get(0);
        adParams.remove(0);
        loadListSingleBanner(context, ad, new MyAdListener() {
            @Override
            public void onAdLoaded(Object ad) {
                LogUtils.d(TAG, "onAdLoaded: ");
                parseListAd(ad, container, context);
            }

            @Override
            public void onLoadFailed(int error) {
                LogUtils.e(TAG, "onLoadFailed: errorCode=" + error);
                loadModelBanner(context, adParams, container);
            }

            @Override
            public void onAdClosed(Object ad) {

            }

            @Override
            public void onRewarded() {

            }
        });
    }

    /**
     * Fills the container only when it is empty, so a later load does not add a second ad; a
     * non-empty container leaves the new ad unused. It sets a 15 dp top padding, then either adds
     * a banner view or delegates native inflation.
     */
    public void parseListAd(Object ad, ViewGroup container, Context context) {
        if (ad == null || container == null || container.getChildCount() != 0) {
            return;
        }
        container.setPadding(container.getPaddingLeft()
                , ConstUtils.dp2px(context, 15)
                , container.getPaddingRight()
                , container.getPaddingBottom());
        if (ad instanceof AdView) {
            container.removeAllViews();
            AdView adView = (com.facebook.ads.AdView) ad;
            // A view can have only one parent in Android, so the banner is detached from any
            // earlier container before addView, which would otherwise throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
        } else if (ad instanceof NativeAd) {
            // Native inflation, including visibility, is left to the supplier helper.
            FBAdUtil.inflateNativeAd(container, context, (NativeAd) ad);
        } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
            AdMobUtil.inflateGGNativeAd(container, context
                    , (com.google.android.gms.ads.formats.NativeAppInstallAd) ad);
        } else if (ad instanceof com.google.android.gms.ads.AdView) {
            com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) ad;
            container.removeAllViews();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pager variant: no empty-container check, no padding and no visibility change, and container
     * must not be null. Natives use the picture layouts.
     */
    public void parsePagerAd(Object ad, ViewGroup container, Context context) {
        if (ad == null) {
            return;
        }
        if (ad instanceof AdView) {
            container.removeAllViews();
            AdView adView = (com.facebook.ads.AdView) ad;
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        } else if (ad instanceof NativeAd) {
            FBAdUtil.inflateNativeAdPic(container, context, (NativeAd) ad);
        } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
            AdMobUtil.inflateGGNativePic(context, container
                    , (com.google.android.gms.ads.formats.NativeAppInstallAd) ad);
        } else if (ad instanceof com.google.android.gms.ads.AdView) {
            com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) ad;
            container.removeAllViews();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }


    /**
     * Native-only fallback chain for pager slots. The first success is inflated into container
     * before adListener is told.
     */
    public void loadPagerAd(final Context context, final ViewGroup container, List<AdRequestParam.ADParam> adParamList
            , final MyAdListener adListener) {
        if (adParamList == null || adParamList.size() == 0) {
            LogUtils.e(TAG, "loadPagerAd: adParamList == null || adParamList.size() == 0");
            return;
        }
        final List<AdRequestParam.ADParam> adParams = new ArrayList<>(adParamList);
        final AdRequestParam.ADParam ad = adParams.get(0);
        adParams.remove(0);
        // A banner-style source ends the whole chain; the remaining sources are not tried.
        if (ad.getStyle() == STYLE_BANNER_45) {
            LogUtils.e(TAG, "loadPagerAd: this is a banner, expect native");
            return;
        }
        loadSingleNative(context, 2, ad, new MyAdListener() {
            @Override
            public void onAdLoaded(Object ad) {
                LogUtils.d(TAG, "loadPagerAd on native Ad Loaded: ");
                AdManager.getInstance().parsePagerAd(ad, container, context);
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onLoadFailed(int error) {
                LogUtils.d(TAG, "on native Load Failed: ");
                loadPagerAd(context, container, adParams, adListener);
            }

            @Override
            public void onAdClosed(Object ad) {

            }

            @Override
            public void onRewarded() {

            }
        });
    }

    /**
     * Destroys the five types listed; any other object, including rewarded ads and AdMob
     * interstitials, is left as is.
     */
    public void destroyAd(Object ad) {
        if (ad != null) {
            if (ad instanceof com.facebook.ads.AdView) {
                ((com.facebook.ads.AdView) ad).destroy();
            } else if (ad instanceof com.facebook.ads.NativeAd) {
                ((com.facebook.ads.NativeAd) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd) ad).destroy();
            } else if (ad instanceof com.google.android.gms.ads.AdView) {
                ((com.google.android.gms.ads.AdView) ad).destroy();
            } else if (ad instanceof InterstitialAd) {
                ((InterstitialAd) ad).destroy();
            }
        }
    }

    /**
     * Does nothing while the stored "isopen" preference is true. Otherwise it destroys every
     * cached ad, clears all maps, disposes the list request and drops the singleton, so the next
     * getInstance builds a fresh instance and init fetches the list again. The static tuning
     * values and sAdMobInitialized keep their values.
     */
    public void release() {
        boolean isopen = SharedPrefUtils.getInstance("CutecamTouch").getBoolean("isopen", false);
        if (isopen) return;
        Collection<Object> values = mLoadedAdMap.values();
        for (Object o : values) {
            destroyAd(o);
        }
        mLoadedAdMap.clear();
        mLoadingMap.clear();
        mCallbackMap.clear();
        mRequestParams.clear();
        hasDoPreload = false;
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        sInstance = null;
    }
}
