/*
 * Fetches home, store, detail, ad and dynamic data from the content server with blocking OkGo
 * calls, parses the JSON with Gson, and turns the results into banners, tabs and list items for
 * the UI. Most fetches go through baseSyncRequest, which evicts the OkGo cache entry when a
 * successful HTTP response carries an error payload, so the bad result is not served from cache
 * again. The parse methods switch on numeric style codes for each model block and fill lists the
 * caller supplies. They also write shared static state: sContentMap, sGroupMap, sSubBanners and
 * CutieManager.REAL_FESTIVAL_NAME. Every public method catches exceptions and returns null,
 * partial output or nothing instead of throwing.
 */
package com.zenlanix.cameraplus.Utils;

import android.text.TextUtils;

import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.View.BannerViewEntity;
import com.zenlanix.cameraplus.bean.AdContent;
import com.zenlanix.cameraplus.bean.AdRequestParam;
import com.zenlanix.cameraplus.bean.AdSdkResponse;
import com.zenlanix.cameraplus.bean.BaseResponse;
import com.zenlanix.cameraplus.bean.CuteContent;
import com.zenlanix.cameraplus.bean.DynamicResponse;
import com.zenlanix.cameraplus.bean.HomeDataResponse;
import com.zenlanix.cameraplus.bean.HomePageResponse;
import com.zenlanix.cameraplus.bean.ImageBean;
import com.zenlanix.cameraplus.bean.MD5Bean;
import com.zenlanix.cameraplus.bean.MD5GroupBean;
import com.zenlanix.cameraplus.bean.RecordBean;
import com.zenlanix.cameraplus.bean.RecordContent;
import com.zenlanix.cameraplus.bean.StoreDetailResponse;
import com.zenlanix.cameraplus.bean.TabBean;
import com.zenlanix.cameraplus.bean.ThumbnailImgBean;
import com.zenlanix.cameraplus.item.DB1item;
import com.zenlanix.cameraplus.item.GroupItem;
import com.zenlanix.cameraplus.item.ImgItem;
import com.zenlanix.cameraplus.item.ListItem;
import com.zenlanix.cameraplus.item.TG4Item;
import com.zenlanix.cameraplus.item.TGNBaseItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * All members are static; callers use the class directly and nothing here holds per-instance
 * state.
 */
public class ServerApi {
    /**
     * Model-block style codes, compared with ModelBean.getStyle() in parseHomeData,
     * parseDetailData and parseCutieTab.
     */
    private static final int STYLE_SUB = 7;
    private static final int STYLE_DB2 = 16;
    public static final int STYLE_DB1 = 15;
    /**
     * GN1 to GN3 reach parseSingle or parseGroup with a null title, which splits content into rows
     * of 1, 2 or 3 items.
     */
    public static final int STYLE_GN1 = 8;
    public static final int STYLE_GN2 = 9;
    public static final int STYLE_GN3 = 10;

    /**
     * TG1 to TG3 pass the model name as the title, so parseSingle or parseGroup build a single row
     * of 1, 2 or 3 items; TG4 has its own branch in parseDetailData.
     */
    public static final int STYLE_TG1 = 11;
    public static final int STYLE_TG2 = 12;
    public static final int STYLE_TG3 = 13;
    public static final int STYLE_TG4 = 14;
    public static final int STYLE_List = 1;
    public static final int STYLE_IMG = 3;
    /**
     * Paths are relative to url(). URL_STORE_DATA and URL_DATA_DETAIL end in "=", so callers
     * append a page id or sku directly, without encoding it.
     */
    private static final String URL_HOME_PAGE = "strategy/getpages?cid=80002&classification=84";
    private static final String URL_STORE_DATA = "strategy/getdata?page_id=";
    private static final String URL_DATA_DETAIL = "photo/photoData?gpSku=";
    public static final int IMG_SMALL_SQUARE = 0;
    /**
     * Offer-level style codes: STYLE_GROUP marks an offer as a group of contents and STYLE_SINGLE
     * a single content. parseHomeDB treats any other offer style as an ad.
     */
    private static final int STYLE_GROUP = 76;
    private static final int STYLE_SINGLE = 72;
    private static final String URL_AD_LIST = "strategy/sdkStrategy?mark=80002_99";
    private static final String CID = "80002";
    private static final String CLASSIFICATION = "84";
    /**
     * Appended to URL_DYNAMIC_LIST as its mark query value.
     */
    private static final String AD_MARK = "80002_99";
    private static final String TAG = ServerApi.class.getSimpleName();
    /**
     * Also used as the tag of the record POST.
     */
    private static final String URL_POST_RECORD = "service/record";
    private static final String URL_DYNAMIC_LIST = "strategy/dyStrategy?mark=" + AD_MARK;


    /**
     * Page content cache. The key is the one given to parseDetailData, or the page name for TG4
     * blocks. Lists here are only ever added to, never cleared, and duplicates are filtered with
     * CuteContent.equals.
     */
    public final static Map<String, List<CuteContent>> sContentMap = new HashMap<>();
    /**
     * Same as sContentMap, but for group items, filled by saveGroupToMap.
     */
    public final static Map<String, List<GroupItem>> sGroupMap = new HashMap<>();
    public static final String POLICY_ADD = "Add";
    /**
     * Sub-banners from STYLE_SUB blocks of the home data. parseHomeData replaces its contents
     * rather than returning them.
     */
    private static List<BannerViewEntity> sSubBanners = new ArrayList<>();

    /** The content server's base address: the system property store.server, else the one built in. */
    private static String url(String path) {
        // The path is concatenated with no separator, so the base must end with "/" and the paths
        // above must not start with one.
        return System.getProperty("store.server", "http://content.example/service3/") + path;
    }

    /**
     * Blocks the calling thread through execute(), so it has to run off the UI thread. Callers
     * pass a complete URL built with url(). No cacheMode is set on this request, so caching
     * follows OkGo's global configuration. Returns the parsed object, or null on any exception,
     * including a Gson syntax error.
     */
    private static <T> T baseSyncRequest(Class<T> tClass, String relativeUrl) {
        String cacheKey = null;
        try {
            String url = relativeUrl;
            // Tagging by URL lets OkGo.cancelTag cancel the request by its address.
            Call<String> response = OkGo.<String>get(url)
                    .tag(url)
                    .converter(new StringConvert())
                    .adapt();
            com.lzy.okgo.model.Response<String> okResponse = response.execute();
            // The key is read only after execute succeeds. If execute throws, cacheKey stays null
            // and that null is what the catch block passes to remove.
            cacheKey = response.getRequest().getCacheKey();
            // Gson returns null for a null or empty body; the check below evicts the cache entry
            // in that case.
            T data = new Gson().fromJson(okResponse.body(), tClass);
            boolean isSuccessful = okResponse.isSuccessful();
            boolean isFromCache = okResponse.isFromCache();
            LogUtils.d(TAG, "baseSyncRequest: isFromCache=" + isFromCache + ",isSuccessful=" + isSuccessful + ",url=" + url + "\n" + "response=" + okResponse.body() + "\n" + "msg=" + okResponse.message() + ",cacheKey=" + cacheKey);
            LogUtils.d(TAG, "baseSyncRequest: judge cache result");
            // Eviction applies only to HTTP-successful responses. The branches form an else-if
            // chain, so an object matching an earlier instanceof test is never checked by a later
            // one. For example, an MD5Bean that is also a BaseResponse with status true is evicted
            // only if its state is not 1.
            if (isSuccessful) {
                if (null == data || (data instanceof BaseResponse && !((BaseResponse) data).isStatus())) {
                    //业务错误或请求出错的应该移除此缓存
                    CacheManager.getInstance().remove(cacheKey);
                } else if (data instanceof MD5Bean && ((MD5Bean) data).getState() != 1) {
                    //业务错误或请求出错的应该移除此缓存
                    CacheManager.getInstance().remove(cacheKey);
                } else if (data instanceof MD5GroupBean) {
                    MD5GroupBean groupBean = (MD5GroupBean) data;
                    List<?> tbPhotos = groupBean.getTbPhotos();
                    if (null == tbPhotos || tbPhotos.size() <= 0) {
                        //业务错误或请求出错的应该移除此缓存
                        CacheManager.getInstance().remove(cacheKey);
                    }
                } else if (data instanceof AdSdkResponse) {
                    AdSdkResponse adSdkResponse = (AdSdkResponse) data;
                    List<?> list = adSdkResponse.getList();
                    if (null == list || list.size() <= 0) {
                        //业务错误或请求出错的应该移除此缓存
                        CacheManager.getInstance().remove(cacheKey);
                    }
                }
            }
            LogUtils.d(TAG, "baseSyncRequest: end");
            // The parsed object is returned even when its cache entry was just evicted, so callers
            // still have to check the status or contents themselves.
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "baseSyncRequest: ", e);
            //异常错误的应该移除此缓存
            CacheManager.getInstance().remove(cacheKey);
            return null;
        }

    }

    /**
     * Same pattern as baseSyncRequest, but the cache mode depends on the "dynamic_cache"
     * preference in "camera_online". While the flag is true, a cached copy younger than cacheTime
     * is used without a network call. When it is false, the cache is bypassed. Returns null on any
     * exception.
     */
    public static DynamicResponse getDynamicListSync() {
        //"dynamic_cache" 为 true 时优先使用缓存, 否则直接从网络请求
        int cacheOffset = 24;
        // Lifetime in milliseconds: 24 hours times AdManager.DYNAMIC_CACHE_DUR, computed in float
        // and then truncated. For example, a factor of 1 gives 24*1*60*60*1000 = 86,400,000 ms,
        // and 0.5 gives 43,200,000 ms.
        long cacheTime = (long) (cacheOffset * AdManager.DYNAMIC_CACHE_DUR * 60 * 60 * 1000F);
        CacheMode cacheMode;
        // The flag defaults to true, so the first run already prefers the cache.
        if (SharedPrefUtils.getInstance("camera_online").getBoolean("dynamic_cache", true)) {
            LogUtils.d(TAG, "getDynamicListSync: use cache");
            cacheMode = CacheMode.IF_NONE_CACHE_REQUEST;
        } else {
            LogUtils.d(TAG, "getDynamicListSync: no cache");
            cacheMode = CacheMode.NO_CACHE;
        }
        String cacheKey = null;
        try {
            Call<String> response2 = OkGo.<String>get(url(URL_DYNAMIC_LIST))
                    .tag(url(URL_DYNAMIC_LIST))
                    .cacheMode(cacheMode)
                    .cacheTime(cacheTime)
                    .converter(new StringConvert())
                    .adapt();
            com.lzy.okgo.model.Response<String> okResponse = response2.execute();
            cacheKey = response2.getRequest().getCacheKey();
            DynamicResponse dynamicResponse = new Gson().fromJson(okResponse.body(), DynamicResponse.class);
            boolean isSuccessful = okResponse.isSuccessful();
            boolean isFromCacheAvaliable = okResponse.isFromCache();
            LogUtils.d(TAG, "getDynamicListSync: isFromCache=" + isFromCacheAvaliable + ",isSuccessful=" + isSuccessful + ",url=" + URL_DYNAMIC_LIST + "\n" + "response=" + okResponse.body() + "\n" + "msg=" + okResponse.message() + "\n" + "cacheKey=" + cacheKey);
            if (isSuccessful) {
                // There is no else here, so the flag below is set to true even when this response
                // was just evicted for a false status.
                if (null == dynamicResponse || !dynamicResponse.isStatus()) {
                    //如果返回成功但status失败,代表请求失败,移除此缓存
                    CacheManager.getInstance().remove(cacheKey);
                }
                // The flag is only turned on here; nothing in this class sets it to false.
                if (!okResponse.isFromCache()) {//从服务器获取的数据才会置true,下次直接使用缓存
                    SharedPrefUtils.getInstance("camera_online").putBoolean("dynamic_cache", true);
                }
            }
            return dynamicResponse;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getDynamicListSync : ", e);
            CacheManager.getInstance().remove(cacheKey);
            return null;
        }
    }

    /**
     * Two requests in sequence: fetch the page list, take the id of its first page, then fetch the
     * store data for that id. Returns null if the first call yields null. An empty page list
     * throws in get(0), which is caught and also ends in null.
     */
    public static HomeDataResponse requestHomeDataSync() {

        try {
            // Receives null on network or parse failure; baseSyncRequest has already logged the
            // error and removed the cache entry.
            HomePageResponse homePageResponse = baseSyncRequest(HomePageResponse.class, url(URL_HOME_PAGE));
            if (homePageResponse != null) {
                String cutieId = homePageResponse.getPage().get(0).getId();
                String url = url(URL_STORE_DATA) + cutieId;
                LogUtils.d(TAG, "requestHomeDataSync: url=" + url);
                return baseSyncRequest(HomeDataResponse.class, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * pageId is appended raw; a null pageId becomes the text "null" in the query.
     */
    public static StoreDetailResponse requestStoreDetailSync(String pageId) {
        try {
            return baseSyncRequest(StoreDetailResponse.class, url(URL_STORE_DATA) + pageId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests group detail data (groupData=1, ver=new). baseSyncRequest evicts the cached copy
     * when tbPhotos is null or empty, so the next call goes back to the server.
     */
    public static MD5GroupBean requestMD5GroupSync(String gpSku) {
        try {
            String url = url(URL_DATA_DETAIL) + gpSku + "&groupData=1&ver=new";
            return baseSyncRequest(MD5GroupBean.class, url);
        } catch (Exception e) {
            LogUtils.e(TAG, "getMD5: e=" + e);
            return null;
        }
    }

    /**
     * Single-item detail (groupData=0). baseSyncRequest evicts the cached copy whenever getState()
     * is not 1.
     */
    public static MD5Bean requestMD5SingleSync(String gpSku) {
        try {
            String url = url(URL_DATA_DETAIL) + gpSku + "&groupData=0";
            return baseSyncRequest(MD5Bean.class, url);
        } catch (Exception e) {
            LogUtils.e(TAG, "getMD5: e=" + e);
            return null;
        }
    }

    /**
     * Ad SDK list; evicted from the cache by baseSyncRequest when its list is null or empty.
     */
    public static AdSdkResponse requestADList() {
        try {
            return baseSyncRequest(AdSdkResponse.class, url(URL_AD_LIST));
        } catch (Exception e) {
            LogUtils.e(TAG, "requestADList: e=" + e);
            return null;
        }
    }

    /**
     * Sends one record per content string as JSON to URL_POST_RECORD, asynchronously and uncached.
     * It returns before the server answers, and every callback only logs, so neither failure nor
     * success reaches the caller. A null or empty list returns before any request is built.
     */
    public static void postContentRecord(List<String> contents) {
        try {
            RecordBean recordBean = new RecordBean();
            List<RecordContent> list = new ArrayList<>();
            // The list is attached first and filled afterwards through the same reference, so the
            // serialized bean contains the added items.
            recordBean.setContentList(list);
            if (null == contents || contents.size() <= 0) return;
            for (String content : contents) {
                // Each record gets its own currentTimeMillis, so records from one call may differ
                // by a few milliseconds; the other fields are the same for every record except the
                // content.
                list.add(new RecordContent(1200, content, System.currentTimeMillis(), 1, AppContext.uid));
            }
            String s = new Gson().toJson(recordBean);
            LogUtils.d(TAG, "postContentRecord: json=" + s);
            PostRequest<Object> objectPostRequest = OkGo.post(url(URL_POST_RECORD));
            // The cast picks the tag(Object) overload, so the tag is the relative path, not the
            // full URL.
            objectPostRequest.tag((Object) URL_POST_RECORD);
            objectPostRequest.upJson(s)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new Callback<Object>() {
                @Override
                public void onStart(com.lzy.okgo.request.base.Request<Object, ? extends com.lzy.okgo.request.base.Request> request) {
                    LogUtils.d(TAG, "onStart: ");
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Object> response) {
                    LogUtils.d(TAG, "onSuccess: ");
                }

                @Override
                public void onCacheSuccess(com.lzy.okgo.model.Response<Object> response) {
                    LogUtils.d(TAG, "onCacheSuccess: ");
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Object> response) {
                    LogUtils.d(TAG, "onError: ");
                }

                @Override
                public void onFinish() {
                    LogUtils.d(TAG, "onFinish: ");
                }

                @Override
                public void uploadProgress(Progress progress) {
                    LogUtils.d(TAG, "uploadProgress: ");
                }

                public void downloadProgress(Progress progress) {
                    LogUtils.d(TAG, "downloadProgress: ");
                }

                @Override
                public Object convertResponse(Response response) {
                    LogUtils.d(TAG, "convertResponse: ");
                    return null;
                }
            });

        } catch (Exception e) {
            LogUtils.e(TAG, "postContentRecord: e=" + e);
        }


    }

    /**
     * Clears outTabs, then walks the model blocks in server order. DB1 banners are appended to the
     * returned list, DB2 pages become tabs in outTabs, and a STYLE_SUB block refills sSubBanners.
     * Other styles are skipped. On an exception, including a null homeDataResponse, it returns
     * whatever banners and tabs were gathered up to that point.
     */
    public static List<BannerViewEntity> parseHomeData(List<TabBean> outTabs, HomeDataResponse homeDataResponse) {
        List<BannerViewEntity> bannerList = new ArrayList<>();
        try {
            outTabs.clear();

            List<HomeDataResponse.PageBodyBean.ModelBean> model = homeDataResponse.getPage_body().getModel();
            for (HomeDataResponse.PageBodyBean.ModelBean modelBean : model) {
                int style = modelBean.getStyle();
                LogUtils.d(TAG, "parseHomeData: style=" + style);
                if (style == STYLE_DB1) {
                    parseHomeDB(bannerList, modelBean);
                } else if (style == STYLE_DB2) {
                    List<HomeDataResponse.PageBodyBean.ModelBean.PagesBean> pages = modelBean.getPages();
                    for (HomeDataResponse.PageBodyBean.ModelBean.PagesBean pagesBean : pages) {
                        String modelMark = pagesBean.getModelMark();
                        String pageName = pagesBean.getPageName();
                        String pageId = pagesBean.getPageId();
                        // A festival page shows the fixed tab name "Festival", and its real name
                        // goes into CutieManager.REAL_FESTIVAL_NAME. For example, modelMark
                        // "festival" with pageName "X" gives the tab "Festival" and
                        // REAL_FESTIVAL_NAME "X". The match ignores case.
                        if (null != modelMark && modelMark.equalsIgnoreCase("Festival")) {
                            CutieManager.REAL_FESTIVAL_NAME = pageName;
                            pageName = "Festival";
                            LogUtils.d(TAG, "parseHomeData: pageName=Festival,festival=" + CutieManager.REAL_FESTIVAL_NAME);
                        }
                        TabBean tabBean = new TabBean(pageName, pageId);
                        tabBean.setModelMark(modelMark);
                        outTabs.add(tabBean);
                    }
                } else if (style == STYLE_SUB) {
                    // Cleared first so that repeated parses do not accumulate. With several
                    // STYLE_SUB blocks, only the last one's banners remain.
                    sSubBanners.clear();
                    parseHomeDB(sSubBanners, modelBean);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "parseHomeData: ", e);
        }
        return bannerList;
    }

    /**
     * Appends one banner per page first, then handles the offers. A group offer adds an image-only
     * banner, and a single offer adds the image of its first content. All other offers are ads,
     * which share one banner created at the first ad offer and collect their parameters into one
     * AdRequestParam. For example, offers [ad A, group G, ad B] produce [adBanner(A, B), G].
     */
    private static void parseHomeDB(List<BannerViewEntity> bannerList, HomeDataResponse.PageBodyBean.ModelBean modelBean) {
        List<HomeDataResponse.PageBodyBean.ModelBean.OffersBean> offers = modelBean.getOffers();
        List<HomeDataResponse.PageBodyBean.ModelBean.PagesBean> pages = modelBean.getPages();
        if (null != pages && pages.size() > 0) {
            for (HomeDataResponse.PageBodyBean.ModelBean.PagesBean pagesBean : pages) {
                BannerViewEntity bannerViewEntity = new BannerViewEntity();
                String modelMark = pagesBean.getModelMark();
                bannerViewEntity.setPageId(pagesBean.getPageId());
                if ("Festival".equalsIgnoreCase(modelMark)) {
                    bannerViewEntity.setPageName("Festival");
                    CutieManager.REAL_FESTIVAL_NAME = pagesBean.getPageName();
                } else {
                    bannerViewEntity.setPageName(pagesBean.getPageName());
                }
                // getImg() is assumed non-null for every page; a null value throws, and
                // parseHomeData's catch ends the whole parse.
                String downloadurl = pagesBean.getImg().getDownloadurl();
                bannerViewEntity.setImageUrl(downloadurl);
                bannerList.add(bannerViewEntity);
            }
        }
        if (null != offers && offers.size() > 0) {
            AdRequestParam adRequestParam = new AdRequestParam();
            List<AdRequestParam.ADParam> paramList = new ArrayList<>();
            adRequestParam.setParamList(paramList);
            // Created lazily so that all ad offers in this block feed one banner. Parameters added
            // after the banner is placed still show up, because the banner holds the same
            // paramList.
            BannerViewEntity bannerViewEntity = null;
            for (HomeDataResponse.PageBodyBean.ModelBean.OffersBean offersBean : offers) {
                int bannerStyle = offersBean.getStyle();
                LogUtils.d(TAG, "parseHomeData: bannerStyle=" + bannerStyle);
                if (bannerStyle == STYLE_GROUP) {
                    //组
                    HomeDataResponse.PageBodyBean.ModelBean.OffersBean.ImageBean img = offersBean.getImg();
                    if (null != img) {
                        BannerViewEntity groupEntity = new BannerViewEntity();
                        groupEntity.setImageUrl(img.getDownloadurl());
                        bannerList.add(groupEntity);
                    }
                } else if (bannerStyle == STYLE_SINGLE) {
                    //单个萌物
                    List<JsonElement> content = offersBean.getContent();
                    if (null != content && content.size() > 0) {
                        // Only the first element of a single offer's content is used for the
                        // banner image.
                        JsonElement jsonElement = content.get(0);
                        CuteContent cuteContent = new Gson().fromJson(jsonElement, CuteContent.class);
                        BannerViewEntity cuteEntity = new BannerViewEntity();
                        cuteEntity.setImageUrl(cuteContent.getShowpicUrl());
                        bannerList.add(cuteEntity);
                    }
                } else {
                    //广告
                    if (null == bannerViewEntity) {
                        bannerViewEntity = new BannerViewEntity();
                        bannerViewEntity.setAdRequestParam(adRequestParam);
                        bannerList.add(bannerViewEntity);
                    }
                    List<JsonElement> content = offersBean.getContent();
                    if (null != content && content.size() > 0) {
                        // Every content element here becomes one ADParam, unlike the DB1 branch of
                        // parseDetailData, which reads only the first element.
                        for (JsonElement jsonElement : content) {
                            AdContent adContent = new Gson().fromJson(jsonElement, AdContent.class);

                            LogUtils.d(TAG, "parseDetailData: AdContent=" + adContent);
                            AdRequestParam.ADParam adParam = new AdRequestParam.ADParam();
                            adParam.setStyle(bannerStyle);
                            adParam.setSupplier(adContent.getSupplier());
                            adParam.setGgId(adContent.getGg_id());
                            paramList.add(adParam);

                        }
                    }
                }
            }
        }
    }

    // 解析寄存列表的详细数据
    public static void parseDetailData(StoreDetailResponse storeDetailResponse, List<TGNBaseItem> data, String key, String pageName) {

        // Clears data, then appends items for each model block in server order. key selects the
        // sContentMap and sGroupMap buckets for most styles, and pageName feeds the PageManager
        // type mapping in parseSingle. Any exception, such as a null getImg() or getContent(),
        // stops parsing and leaves data with the items added so far.
        try {
            data.clear();
            List<StoreDetailResponse.PageBodyBean.ModelBean> model = storeDetailResponse.getPage_body().getModel();
            for (StoreDetailResponse.PageBodyBean.ModelBean modelBean : model) {
                List<StoreDetailResponse.PageBodyBean.ModelBean.OffersBean> offers = modelBean.getOffers();
                List<StoreDetailResponse.PageBodyBean.ModelBean.PagesBean> pages = modelBean.getPages();
                int style = modelBean.getStyle();
                // One DB1item per block: page banners first, then offer banners in offer order.
                // Only STYLE_NATIVE_53 offers count as ads here, and only STYLE_GROUP offers add
                // group banners; other offer styles, STYLE_SINGLE included, are dropped.
                if (style == STYLE_DB1) {
                    List<BannerViewEntity> bannerList = new ArrayList<>();
                    if (null != pages && pages.size() > 0) {
                        for (StoreDetailResponse.PageBodyBean.ModelBean.PagesBean pagesBean : pages) {
                            BannerViewEntity bannerViewEntity = new BannerViewEntity();
                            bannerViewEntity.setPageId(pagesBean.getPageId());
                            if ("Festival".equalsIgnoreCase(pagesBean.getModelMark())) {
                                bannerViewEntity.setPageName("Festival");
                                CutieManager.REAL_FESTIVAL_NAME = pagesBean.getPageName();
                            } else {
                                bannerViewEntity.setPageName(pagesBean.getPageName());
                            }
                            String downloadurl = pagesBean.getImg().getDownloadurl();
                            bannerViewEntity.setImageUrl(downloadurl);
                            // Unlike parseHomeDB, this also copies the image name into the banner
                            // title.
                            bannerViewEntity.setTitle(pagesBean.getImg().getName());
                            bannerList.add(bannerViewEntity);
                        }
                    }
                    if (null != offers && offers.size() > 0) {
                        BannerViewEntity bannerViewEntity = null;
                        AdRequestParam adRequestParam = new AdRequestParam();
                        List<AdRequestParam.ADParam> paramList = new ArrayList<>();
                        adRequestParam.setParamList(paramList);
                        for (StoreDetailResponse.PageBodyBean.ModelBean.OffersBean offersBean : offers) {
                            int bannerStyle = offersBean.getStyle();
                            if (bannerStyle == AdManager.STYLE_NATIVE_53) {
                                //广告
                                if (null == bannerViewEntity) {
                                    bannerViewEntity = new BannerViewEntity();
                                    bannerViewEntity.setAdRequestParam(adRequestParam);
                                    bannerList.add(bannerViewEntity);
                                }
                                List<JsonElement> content = offersBean.getContent();
                                if (content != null && content.size() > 0) {

                                    JsonElement jsonElement = content.get(0);
                                    AdContent adContent = new Gson().fromJson(jsonElement, AdContent.class);
                                    LogUtils.d(TAG, "parseDetailData: AdContent=" + adContent);
                                    AdRequestParam.ADParam adParam = new AdRequestParam.ADParam();
                                    adParam.setStyle(bannerStyle);
                                    adParam.setSupplier(adContent.getSupplier());
                                    adParam.setGgId(adContent.getGg_id());
                                    paramList.add(adParam);

                                }
                            } else if (bannerStyle == STYLE_GROUP) {
                                //萌物组-banner
                                BannerViewEntity entity = new BannerViewEntity();
                                List<CuteContent> contentList = new ArrayList<>();
                                GroupItem groupItem = new GroupItem();
                                ThumbnailImgBean thumbnailImgBean = offersBean.getThumbnailImg();
                                if (thumbnailImgBean != null) {
                                    String downloadurl = thumbnailImgBean.getDownloadurl();
                                    groupItem.setGroupThumb(downloadurl);
                                    String skuStr = thumbnailImgBean.getName();
                                    // The group sku is the text before the first space. For
                                    // example, "AB12 Cats" gives "AB12", and a name with no space
                                    // is used whole. A null name throws.
                                    int spaceIndex = skuStr.indexOf(" ");
                                    String groupSku = spaceIndex < 0 ? skuStr : skuStr.substring(0, spaceIndex);
                                    LogUtils.d(TAG, "parseDetailData: skuStr=" + skuStr + ",spaceIndex=" + spaceIndex + ",groupSku=" + groupSku);
                                    groupItem.setGroupSku(groupSku);
                                }
                                //图片路径
                                ImageBean imageBean = offersBean.getImg();
                                if (null != imageBean) {
                                    String downloadurl = imageBean.getDownloadurl();
                                    entity.setImageUrl(downloadurl);
                                    groupItem.setShowPic(downloadurl);
                                    String name = imageBean.getName();
                                    // The group name is the text after the last space. For
                                    // example, "AB12 Cats" gives "Cats". With no space,
                                    // lastIndexOf returns -1, so substring(0) keeps the whole
                                    // name.
                                    String substr = name.substring(name.lastIndexOf(" ") + 1);
                                    groupItem.setGroupName(substr);
                                }
                                List<JsonElement> content = offersBean.getContent();
                                // content must not be null here; unlike the ad branch, there is no
                                // null check.
                                for (int i = 0; i < content.size(); i++) {
                                    JsonElement jsonElement = content.get(i);
                                    CuteContent cuteContent = new Gson().fromJson(jsonElement, CuteContent.class);
                                    contentList.add(cuteContent);
                                }
                                groupItem.setGroupContents(contentList);
                                // Registered under key, so later parses of the same page add to
                                // the same bucket, subject to the duplicate check.
                                saveGroupToMap(groupItem, key);
                                entity.setGroupItem(groupItem);
                                bannerList.add(entity);
                            }
                        }
                    }

                    // Added even when bannerList is empty, so every DB1 block yields exactly one
                    // item.
                    DB1item db1item = new DB1item();
                    db1item.setEntities(bannerList);
                    db1item.setType(STYLE_DB1);
                    data.add(db1item);
                    for (BannerViewEntity bannerViewEntity : bannerList) {
                        LogUtils.d(TAG, "parseDetailData: entity=" + bannerViewEntity);
                    }
                } else if (style == STYLE_TG4) {
                    String pageId = null;
                    String name = null;
                    if (null != pages && pages.size() > 0) {
                        StoreDetailResponse.PageBodyBean.ModelBean.PagesBean pagesBean = pages.get(0);
                        name = pagesBean.getPageName();
                        String modelMark = pagesBean.getModelMark();
                        if ("Festival".equalsIgnoreCase(modelMark)) {
                            name = "Festival";
                        }
                        pageId = pagesBean.getPageId();
                    }

                    if (null != offers && offers.size() > 0) {

                        int offerStyle = offers.get(0).getStyle();
                        String title = modelBean.getName();
                        // Single contents: one TG4Item per offer, each carrying all of that
                        // offer's contents.
                        if (offerStyle != STYLE_GROUP) {
                            for (StoreDetailResponse.PageBodyBean.ModelBean.OffersBean offersBean : offers) {
                                TG4Item item = new TG4Item();
                                item.setType(STYLE_TG4);
                                item.setTitle(title);
                                List<CuteContent> contentList = new ArrayList<>();
                                List<JsonElement> content = offersBean.getContent();
                                int size = content.size();
                                for (int i = 0; i < size; i++) {
                                    JsonElement jsonElement = content.get(i);
                                    CuteContent cuteContent = new Gson().fromJson(jsonElement, CuteContent.class);
                                    contentList.add(cuteContent);
                                    // Saved under the page name, not under key. When there are no
                                    // pages, name is null and saveCuteToMap skips the entry.
                                    saveCuteToMap(cuteContent, name);
                                }
                                item.setPageName(name);
                                item.setPageId(pageId);
                                item.setImageType(offersBean.getImage_type());
                                item.setGroup(false);
                                item.setCuteContentList(contentList);
                                data.add(item);
                            }
                        } else {
                            //萌物组
                            TG4Item item = new TG4Item();
                            item.setType(STYLE_TG4);
                            item.setTitle(title);
                            List<GroupItem> groupItemList = new ArrayList<>();
                            int size = offers.size();
                            for (int i = 0; i < size; i++) {
                                List<CuteContent> contentList = new ArrayList<>();
                                StoreDetailResponse.PageBodyBean.ModelBean.OffersBean offersBean = offers.get(i);
                                //组名-取自大图路径
                                GroupItem groupItem = new GroupItem();
                                ImageBean img = offersBean.getImg();
                                String showPic = img.getDownloadurl();
                                groupItem.setShowPic(showPic);
                                String name1 = img.getName();
                                groupItem.setGroupName(name1.substring(name1.lastIndexOf(" ") + 1));
                                //组缩略图
                                ThumbnailImgBean thumbnailImg = offersBean.getThumbnailImg();
                                if (null != thumbnailImg) {
                                    String skuStr = thumbnailImg.getName();
                                    int spaceIndex = skuStr.indexOf(" ");
                                    String groupSku = spaceIndex < 0 ? skuStr : skuStr.substring(0, spaceIndex);
                                    LogUtils.d(TAG, "parseDetailData: skuStr=" + skuStr + ",spaceIndex=" + spaceIndex + ",groupSku=" + groupSku);
                                    groupItem.setGroupSku(groupSku);
                                    groupItem.setGroupThumb(thumbnailImg.getDownloadurl());
                                }
                                List<JsonElement> content = offersBean.getContent();
                                for (int j = 0; j < content.size(); j++) {
                                    JsonElement jsonElement = content.get(j);
                                    CuteContent cuteContent = new Gson().fromJson(jsonElement, CuteContent.class);
                                    contentList.add(cuteContent);
                                }
                                groupItem.setGroupContents(contentList);
                                groupItemList.add(groupItem);
                                saveGroupToMap(groupItem, name);
                            }
                            item.setPageName(name);
                            item.setPageId(pageId);
                            // The image type of the whole item comes from the first offer.
                            item.setImageType(offers.get(0).getImage_type());
                            item.setGroup(true);
                            item.setGroupItemList(groupItemList);
                            data.add(item);
                        }
                    }
                } else if (style == STYLE_List) {
                    // One ListItem per block, with one ad parameter per offer taken from that
                    // offer's first content element. An offer with empty content throws in get(0)
                    // and ends the whole parse.
                    if (null != offers && offers.size() > 0) {
                        ListItem listItem = new ListItem();
                        listItem.setType(STYLE_List);
                        List<AdRequestParam.ADParam> paramList = new ArrayList<>();
                        for (StoreDetailResponse.PageBodyBean.ModelBean.OffersBean offersBean : offers) {
                            JsonElement jsonElement = offersBean.getContent().get(0);
                            AdContent adContent = new Gson().fromJson(jsonElement, AdContent.class);
                            AdRequestParam.ADParam adParam = new AdRequestParam.ADParam();
                            adParam.setStyle(offersBean.getStyle());
                            adParam.setSupplier(adContent.getSupplier());
                            adParam.setGgId(adContent.getGg_id());
                            paramList.add(adParam);
                        }
                        listItem.setParamList(paramList);
                        data.add(listItem);
                    }
                } else if (style == STYLE_TG1) {
                    // Titled variant. The first offer's style decides between group and single
                    // parsing for all offers; the third argument of both calls is the row width.
                    String title = modelBean.getName();
                    if (null != offers && offers.size() > 0) {
                        int offerStyle = offers.get(0).getStyle();
                        if (offerStyle == STYLE_GROUP) {
                            parseGroup(data, STYLE_TG1, title, 1, offers, key);
                        } else {
                            parseSingle(data, STYLE_TG1, title, 1, offers, key, pageName);
                        }
                    }
                } else if (style == STYLE_GN1) {
                    // Untitled variant, so the offers or contents are split into rows of one item
                    // each.
                    if (null != offers && offers.size() > 0) {
                        int offerStyle = offers.get(0).getStyle();
                        if (offerStyle == STYLE_GROUP) {
                            parseGroup(data, STYLE_GN1, null, 1, offers, key);
                        } else {
                            parseSingle(data, STYLE_GN1, null, 1, offers, key, pageName);
                        }
                    }
                } else if (style == STYLE_TG2) {
                    String title = modelBean.getName();
                    if (null != offers && offers.size() > 0) {
                        int offerStyle = offers.get(0).getStyle();
                        if (offerStyle == STYLE_GROUP) {
                            parseGroup(data, STYLE_TG2, title, 2, offers, key);
                        } else {
                            parseSingle(data, STYLE_TG2, title, 2, offers, key, pageName);
                        }
                    }
                } else if (style == STYLE_GN2) {
                    if (null != offers && offers.size() > 0) {
                        int offerStyle = offers.get(0).getStyle();
                        if (offerStyle == STYLE_GROUP) {
                            parseGroup(data, STYLE_GN2, null, 2, offers, key);
                        } else {
                            parseSingle(data, STYLE_GN2, null, 2, offers, key, pageName);
                        }
                    }
                } else if (style == STYLE_TG3) {
                    String title = modelBean.getName();
                    if (null != offers && offers.size() > 0) {
                        int offerStyle = offers.get(0).getStyle();
                        if (offerStyle == STYLE_GROUP) {
                            parseGroup(data, STYLE_TG3, title, 3, offers, key);
                        } else {
                            parseSingle(data, STYLE_TG3, title, 3, offers, key, pageName);
                        }
                    }
                } else if (style == STYLE_GN3) {
                    if (null != offers && offers.size() > 0) {
                        int offerStyle = offers.get(0).getStyle();
                        if (offerStyle == STYLE_GROUP) {
                            parseGroup(data, STYLE_GN3, null, 3, offers, key);
                        } else {
                            parseSingle(data, STYLE_GN3, null, 3, offers, key, pageName);
                        }
                    }
                } else if (style == STYLE_IMG) {
                    // One ImgItem per page. The page's modelMark becomes the image category, and
                    // getImg() must not be null.
                    if (null != pages && pages.size() > 0) {
                        for (StoreDetailResponse.PageBodyBean.ModelBean.PagesBean pagesBean : pages) {
                            ImgItem imgItem = new ImgItem();
                            imgItem.setType(STYLE_IMG);
                            imgItem.setImgCategory(pagesBean.getModelMark());//图片类型
                            imgItem.setImgUrl(pagesBean.getImg().getDownloadurl());
                            data.add(imgItem);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "parseDetailData: ", e);
        }
    }

    /**
     * Adds cuteContent to the list for key, creating the list on first use. A null or empty key,
     * or null content, is ignored, and contains() keeps equal entries from being added twice.
     */
    private static void saveCuteToMap(CuteContent cuteContent, String key) {
        if (!TextUtils.isEmpty(key) && cuteContent != null) {
            if (sContentMap.containsKey(key)) {
                List<CuteContent> list = sContentMap.get(key);
                if (!list.contains(cuteContent)) {
                    list.add(cuteContent);
                }
            } else {
                List<CuteContent> list = new ArrayList<>();
                list.add(cuteContent);
                sContentMap.put(key, list);
            }
        }
    }

    /**
     * Group counterpart of saveCuteToMap, with the same rules for empty keys, nulls and
     * duplicates.
     */
    private static void saveGroupToMap(GroupItem groupItem, String key) {
        if (!TextUtils.isEmpty(key) && groupItem != null) {
            if (sGroupMap.containsKey(key)) {
                List<GroupItem> list = sGroupMap.get(key);
                if (!list.contains(groupItem)) {
                    list.add(groupItem);
                }
            } else {
                List<GroupItem> list = new ArrayList<>();
                list.add(groupItem);
                sGroupMap.put(key, list);
            }
        }
    }

    /**
     * For each offer, a null title splits the contents into rows of itemsPerRow, each its own
     * item. A non-null title builds one item from only the first itemsPerRow contents; the rest
     * are neither shown nor saved to sContentMap. Each content is also stored under key and linked
     * to pageName through its secoudType.
     */
    private static void parseSingle(List<TGNBaseItem> data, final int style, String title, final int itemsPerRow, List<StoreDetailResponse.PageBodyBean.ModelBean.OffersBean> offers, String key, String pageName) {
        for (StoreDetailResponse.PageBodyBean.ModelBean.OffersBean offersBean : offers) {
            List<JsonElement> content = offersBean.getContent();
            if (content != null && content.size() > 0) {
                int listSize = content.size();
                // Ceiling division for untitled rows. For example, 7 contents with 3 per row gives
                // 7 % 3 = 1, so 7 / 3 + 1 = 3 rows. A title forces a single row.
                int repeatTime = title == null ? (listSize % itemsPerRow == 0 ? listSize / itemsPerRow : listSize / itemsPerRow + 1) : 1;
                for (int i = 0; i < repeatTime; i++) {
                    TGNBaseItem item = new TGNBaseItem();
                    item.setGroup(false);

                    item.setType(style);
                    item.setTitle(title);
                    item.setImageType(offersBean.getImage_type());
                    List<CuteContent> contentList = new ArrayList<>();
                    // Clamps the last slice. With 7 contents and 3 per row, the slices are [0,3),
                    // [3,6) and [6,7).
                    int endPosition = (i + 1) * itemsPerRow > listSize ? listSize : (i + 1) * itemsPerRow;
                    // subList is a view of content; it is only read here.
                    List<JsonElement> cuteList = content.subList(i * itemsPerRow, endPosition);
                    for (JsonElement jsonElement : cuteList) {
                        CuteContent cuteContent = new Gson().fromJson(jsonElement, CuteContent.class);
                        contentList.add(cuteContent);
                        saveCuteToMap(cuteContent, key);
                        //保存type与pageName的关系
                        String secoudType = cuteContent.getSecoudType();
                        // The mapping is only saved when both values are present; PageManager gets
                        // the secoudType string exactly as parsed.
                        if (null != secoudType && pageName != null) {
                            PageManager.getInstance().savePageType(secoudType, pageName);
                        }
                    }
                    item.setCuteContentList(contentList);
                    data.add(item);
                }
            }
        }
    }

    /**
     * Same row logic as parseSingle, but over offers, each offer becoming one GroupItem. For
     * example, 5 offers with 2 per row and a null title give 3 items over [0,2), [2,4) and [4,5).
     * With a title, there is one item with the first 2 offers only. Every group built is also
     * stored under key.
     */
    private static void parseGroup(List<TGNBaseItem> data, final int style, String title, final int itemsPerRow, List<StoreDetailResponse.PageBodyBean.ModelBean.OffersBean> offers, String key) {

        int listSize = offers.size();
        int repeatTime = title == null ? (listSize % itemsPerRow == 0 ? listSize / itemsPerRow : listSize / itemsPerRow + 1) : 1;
        for (int i = 0; i < repeatTime; i++) {
            List<GroupItem> groupItemList = new ArrayList<>();

            TGNBaseItem item = new TGNBaseItem();
            item.setGroup(true);

            item.setType(style);
            item.setTitle(title);
            int endPosition = (i + 1) * itemsPerRow > listSize ? listSize : (i + 1) * itemsPerRow;
            List<StoreDetailResponse.PageBodyBean.ModelBean.OffersBean> offersBeanList = offers.subList(i * itemsPerRow, endPosition);
            for (StoreDetailResponse.PageBodyBean.ModelBean.OffersBean offersBean : offersBeanList) {
                List<CuteContent> contentList = new ArrayList<>();
                //组名-取自大图路径
                GroupItem groupItem = new GroupItem();
                ThumbnailImgBean thumbnailImgBean = offersBean.getThumbnailImg();
                if (thumbnailImgBean != null) {
                    String downloadurl = thumbnailImgBean.getDownloadurl();
                    groupItem.setGroupThumb(downloadurl);
                    String skuStr = thumbnailImgBean.getName();
                    int spaceIndex = skuStr.indexOf(" ");
                    String groupSku = spaceIndex < 0 ? skuStr : skuStr.substring(0, spaceIndex);
                    LogUtils.d(TAG, "parseDetailData: skuStr=" + skuStr + ",spaceIndex=" + spaceIndex + ",groupSku=" + groupSku);
                    groupItem.setGroupSku(groupSku);
                }
                ImageBean img = offersBean.getImg();
                if (null != img) {
                    String showPic = img.getDownloadurl();
                    groupItem.setShowPic(showPic);
                    String name = img.getName();
                    String substr = name.substring(name.lastIndexOf(" ") + 1);
                    groupItem.setGroupName(substr);
                }
                List<JsonElement> content = offersBean.getContent();
                // getContent() must not be null; a null list throws and parseDetailData's catch
                // stops the parse.
                for (int j = 0; j < content.size(); j++) {
                    JsonElement jsonElement = content.get(j);
                    CuteContent cuteContent = new Gson().fromJson(jsonElement, CuteContent.class);
                    contentList.add(cuteContent);
                }
                groupItem.setGroupContents(contentList);
                groupItemList.add(groupItem);
                saveGroupToMap(groupItem, key);
            }
            // Every row takes the image type of the first offer of the block, not of its own
            // slice.
            item.setImageType(offers.get(0).getImage_type());

            item.setGroupItemList(groupItemList);
            data.add(item);
        }
    }

    /**
     * Builds tabs from the pages of the first DB2 block only, because of the break, and does not
     * apply the festival rename used in parseHomeData. A null response or missing body throws,
     * which is caught, and the tabs gathered so far, possibly none, are returned.
     */
    public static List<TabBean> parseCutieTab(StoreDetailResponse response) {
        List<TabBean> tabs = new ArrayList<>();
        try {
            List<StoreDetailResponse.PageBodyBean.ModelBean> list = response.getPage_body().getModel();
            for (StoreDetailResponse.PageBodyBean.ModelBean modelBean : list) {
                if (modelBean.getStyle() == STYLE_DB2) {
                    List<StoreDetailResponse.PageBodyBean.ModelBean.PagesBean> pagesBeanList = modelBean.getPages();
                    for (StoreDetailResponse.PageBodyBean.ModelBean.PagesBean pagesBean : pagesBeanList) {
                        String pageName = pagesBean.getPageName();
                        String pageId = pagesBean.getPageId();
                        LogUtils.d(TAG, "parseDetailData: pageName=" + pageName + ",pageId=" + pageId);
                        TabBean tabBean = new TabBean(pageName, pageId);
                        tabs.add(tabBean);
                    }
                    break;
                }
            }
            return tabs;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "parseCutieTab: ", e);
        }
        return tabs;
    }
}
