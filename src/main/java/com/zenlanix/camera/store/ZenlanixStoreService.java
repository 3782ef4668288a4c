/*
 * Bound service that assembles a catalog of camera effect groups and pushes it to remote listeners
 * registered through its AIDL stub. A full request runs getAllData on an IO thread.
 * getDownloadedData reads saved effects from the local database and records their ids, then
 * transformDynamicList turns the server's dynamic list into Filter, Lovely and PiP groups,
 * skipping those ids and caching thumbnails to disk through download. The two lists are merged by
 * mode and handed to every listener on the main thread, while the static notifyClient methods push
 * single changes to the same listeners, so the listener list and binder map are static and guarded
 * by the class lock.
 */
package com.zenlanix.camera.store;

import android.Manifest.permission;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenlanix.cameraplus.OffLineDialogActivity;
import com.zenlanix.cameraplus.Utils.ActivityHelper;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.IOUtil;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.bean.DynamicResponse;
import com.zenlanix.cameraplus.database.EffectInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Clients receive data only through listener callbacks; the stub methods return nothing, and a
 * listener whose callback throws RemoteException is dropped from both collections during delivery.
 */
public class ZenlanixStoreService extends Service {

    private static final String TAG = ZenlanixStoreService.class.getSimpleName();
    /**
     * Built in onCreate with 30 second connect, read and write timeouts and shared by
     * getContentLength and download, so both network steps rely on onCreate having run first.
     */
    private OkHttpClient mClient;

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same stub instance, so all clients share one pending full
        // request, one pending dialog launch and one listener registry.
        return mBinder;
    }

    /**
     * Both collections are static, so listeners are shared by the static notifyClient calls and
     * the bound service instance. mIZenlanixStoreListeners and sListenerMap must always hold the
     * same listeners, keyed by binder.
     */
    private static ArrayList<IZenlanixStoreListener> mIZenlanixStoreListeners = new ArrayList<>();
    private static Map<IBinder, IZenlanixStoreListener> sListenerMap = new HashMap<>();


    /**
     * Stub calls from other processes arrive on binder threads rather than the main thread, so the
     * listener collections are touched only inside the class lock.
     */
    private IZenlanixStoreService.Stub mBinder = new IZenlanixStoreService.Stub() {

        @Override
        public void registerListener(IZenlanixStoreListener listener) throws RemoteException {
            // The binder is the key because a remote client can appear as a different proxy object
            // on each call while asBinder stays the same; the list contains check alone would not
            // catch such a repeat.
            IBinder binder = listener.asBinder();
            synchronized (ZenlanixStoreService.class) {
                // Registering the same listener twice is a no-op: it is added only when neither
                // collection holds it, which keeps the list and the map in step.
                if (!mIZenlanixStoreListeners.contains(listener) && !sListenerMap.containsKey(binder)) {
                    mIZenlanixStoreListeners.add(listener);
                    sListenerMap.put(binder, listener);
                }
            }
        }

        @Override
        public void unregisterListener(IZenlanixStoreListener listener) throws RemoteException {
            IBinder binder = listener.asBinder();
            synchronized (ZenlanixStoreService.class) {
                // The stored listener is looked up by binder and removed, so unregistering works
                // even when the caller passes a fresh proxy; an unknown binder is ignored.
                if (sListenerMap.containsKey(binder)) {
                    mIZenlanixStoreListeners.remove(sListenerMap.get(binder));
                    sListenerMap.remove(binder);
                }
            }
        }

        @Override
        public void requestAllCuteInfos() throws RemoteException {
            // A newer request disposes the previous subscription, so the result of a superseded
            // request is not delivered after it.
            if (mRequestAllDisposable != null && mRequestAllDisposable.isDisposed() == false) {
                mRequestAllDisposable.dispose();
            }
            // getAllData blocks on the database and the network, so it runs on Schedulers.io();
            // the result is observed on the main thread before any listener is called.
            Observable.create(new ObservableOnSubscribe<List<CuteGroupInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<CuteGroupInfo>> e) throws Exception {
                    List<CuteGroupInfo> result = getAllData();
                    LogUtils.d(TAG, "subscribe: get data complete size=" + result.size());
                    for (CuteGroupInfo groupInfo : result) {
                        LogUtils.d(TAG, "subscribe: group mode=" + groupInfo.getMode());
                        for (CuteInfo cuteInfo : groupInfo.getCuteInfos()) {
                            LogUtils.d(TAG, "subscribe: id=" + cuteInfo.getId() + ",path=" + cuteInfo.getPath() + ",url=" + cuteInfo.getThumbUrl());
                        }
                    }
                    e.onNext(result);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<CuteGroupInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so a later request or onDestroy can cancel this one.
                    mRequestAllDisposable = d;
                }

                @Override
                public void onNext(List<CuteGroupInfo> result) {
                    LogUtils.d(TAG, "requestAllCuteInfos: mIZenlanixStoreListeners size=" + mIZenlanixStoreListeners.size());
                    // This is the same lock used by registerListener, unregisterListener and the
                    // static synchronized notifyClient methods, so the list cannot change while it
                    // is iterated here.
                    synchronized (ZenlanixStoreService.class) {
                    List<IZenlanixStoreListener> errList = new ArrayList<>();
                    for (IZenlanixStoreListener listener : mIZenlanixStoreListeners) {
                        try {
                            listener.onRequestAllInfosResult(result);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onNext: ", e);
                            // Failed listeners are collected and removed after the loop, because
                            // removing from the list inside the for-each loop would throw
                            // ConcurrentModificationException; the map entry can go at once since
                            // the map is not being iterated.
                            errList.add(listener);
                            sListenerMap.remove(listener.asBinder());
                        }
                    }
                    if (errList.size() > 0) {
                        mIZenlanixStoreListeners.removeAll(errList);
                    }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors from getAllData only reach the log; listeners receive no callback in
                    // that case.
                    Log.e(TAG, "onError: ", e);
                }

                @Override
                public void onComplete() {
                    LogUtils.d(TAG, "onComplete: ");
                }
            });
        }


        @Override
        public void requestCuteGroupInfo(String mode) throws RemoteException {

        }


        @Override
        public void showDownloadDialog(final CuteGroupInfo info) throws RemoteException {
            // A new dialog request cancels an earlier one still pending, so at most one launch is
            // in flight.
            if (mDownDisposable != null && mDownDisposable.isDisposed() == false) {
                mDownDisposable.dispose();
            }
            // The intent is created once per call and filled in onNext; the ad manager is
            // initialised before the dialog opens.
            final Intent dialogIntent = new Intent(ZenlanixStoreService.this, OffLineDialogActivity.class);
            AdManager.getInstance().init(ZenlanixStoreService.this);
            // Both subscription and delivery use the main thread, so startActivity in onNext runs
            // there.
            Observable.create(new ObservableOnSubscribe<CuteGroupInfo>() {
                @Override
                public void subscribe(ObservableEmitter<CuteGroupInfo> e) throws Exception {
                    LogUtils.d(TAG, "subscribe: thread=" + Thread.currentThread().getName());
                    e.onNext(info);
                    e.onComplete();
                }
            }).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CuteGroupInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDownDisposable = d;
                }

                @Override
                public void onNext(CuteGroupInfo cuteGroupInfo) {
                    LogUtils.d(TAG, "accept downloadCuteInfo: info=" + cuteGroupInfo + ",thread=" + Thread.currentThread().getName());
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context rather than an activity; SINGLE_TOP reuses the dialog if it
                    // is already on top of its task instead of stacking another.
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The receiving activity reads the chosen group from the extra named "info".
                    dialogIntent.putExtra("info", cuteGroupInfo);
                    ZenlanixStoreService.this.startActivity(dialogIntent);
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.e(TAG, "onError: ", e);
                }

                @Override
                public void onComplete() {

                }
            });

        }
    };
    /**
     * Rebuilt on every getAllData call; LinkedHashMap keeps modes in first-seen order, which fixes
     * the order of groups handed to listeners.
     */
    private LinkedHashMap<String,CuteGroupInfo> mAllDataMap = new LinkedHashMap<>();

    private Disposable mRequestAllDisposable;

    /**
     * Filled by getDownloadedData and read by transformDynamicList, both within one synchronized
     * getAllData call, so the online list leaves out items already saved locally.
     */
    private List<String> mDownloadedInfoId = new ArrayList<>();
    /**
     * Handle for the pending dialog launch, disposed by the next showDownloadDialog call and by
     * onDestroy.
     */
    private Disposable mDownDisposable;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate: ");
        mClient =new OkHttpClient.Builder().connectTimeout(30,TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS).build();

    }

    /**
     * Builds one group per mode from the saved EffectInfo rows and, as a side effect, refills
     * mDownloadedInfoId with the saved ids.
     */
    private List<CuteGroupInfo> getDownloadedData() {
        List<CuteGroupInfo> result = new ArrayList<>();
        // Cleared first so ids from an earlier call never linger; on each early return below the
        // list stays empty and no online item is filtered out.
        mDownloadedInfoId.clear();
        if (AppContext.getEffectInfoDao() == null) {
            Log.e(TAG, "getDownloadedData: EffectInfoDao is null");
            return result;
        }
        if (!ConstUtils.isSDCardExist()) {
            Log.e(TAG, "getDownloadedData: no sd card");
            return result;
        }
        Map<String, CuteGroupInfo> resultMap = new HashMap<>();
        // Without storage permission on Android 6.0 and later nothing is read, matching the same
        // check in getAllData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        List<EffectInfo> effectInfos = null;
        // A failed query is only printed; effectInfos stays null and the method returns an empty
        // list.
        try {
            effectInfos = AppContext.getEffectInfoDao().queryBuilder().build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (effectInfos != null && effectInfos.size() > 0) {
            for (EffectInfo effectInfo : effectInfos) {
                String mode = effectInfo.getTableMode();
                // Sticker rows are skipped and their ids are not recorded.
                if ("Sticker".equalsIgnoreCase(mode)) {
                    continue;
                }
                // Cutie is stored under the Lovely mode so both names share one group, the same
                // mapping used in getAllData and notifyCamera.
                if ("Cutie".equalsIgnoreCase(mode)) {
                    mode = "Lovely";
                }
                mDownloadedInfoId.add(effectInfo.getGpSuk());
                // Arrays have a fixed size, so adding to an existing group copies its array into a
                // list, appends and writes back a new array. Example: rows Filter a, Cutie b,
                // Filter c give Filter [a, c] and Lovely [b].
                if (resultMap.containsKey(mode)) {
                    CuteGroupInfo groupInfo = resultMap.get(mode);
                    CuteInfo[] cuteInfos = groupInfo.getCuteInfos();
                    CuteInfo cuteInfo = new CuteInfo();
                    cuteInfo.setId(effectInfo.getGpSuk());
                    cuteInfo.setThumbUrl(effectInfo.getUriKey());
                    cuteInfo.setPath(effectInfo.getUriValue());
                    List<CuteInfo> cuteList = new ArrayList<>(Arrays.asList(cuteInfos));
                    cuteList.add(cuteInfo);
                    CuteInfo[] newCutes = cuteList.toArray(new CuteInfo[0]);
                    groupInfo.setCuteInfos(newCutes);
                    resultMap.put(mode, groupInfo);
                } else {
                    CuteGroupInfo groupInfo = new CuteGroupInfo();
                    CuteInfo[] infos = new CuteInfo[1];
                    CuteInfo cuteInfo = new CuteInfo();
                    groupInfo.setMode(mode);
                    // The group thumbnail comes from the first row seen for that mode; later rows
                    // of the same mode do not change it.
                    groupInfo.setTableThumbUri(effectInfo.getTableThumbUri());
                    cuteInfo.setId(effectInfo.getGpSuk());
                    cuteInfo.setThumbUrl(effectInfo.getUriKey());
                    cuteInfo.setPath(effectInfo.getUriValue());
                    infos[0] = cuteInfo;
                    groupInfo.setCuteInfos(infos);
                    resultMap.put(mode, groupInfo);
                }
            }
            // The order of groups follows HashMap iteration, not database order.
            result.addAll(resultMap.values());
        }
        LogUtils.d(TAG, "getDownloadedData: size=" + result.size());
        return result;
    }

    /**
     * Wraps a batch of changed effects into a single group and sends it to every listener through
     * notifyCuteInfoChanged; it is reached only through the synchronized notifyClient methods,
     * which hold the class lock.
     */
    private static void notifyCamera(List<EffectInfo> effectInfos) {
        if (effectInfos == null || effectInfos.size() == 0) {
            return ;
        }
        // Only the first item's mode is checked, so a batch is treated as Sticker or not as a
        // whole.
        String tableMode = effectInfos.get(0).getTableMode();
        if (tableMode != null && tableMode.equalsIgnoreCase("Sticker")) {
            return;
        }
        // Nothing is built when no listener is registered.
        if (mIZenlanixStoreListeners != null  && mIZenlanixStoreListeners.size() > 0) {
            List<CuteGroupInfo> result = new ArrayList<>();
            CuteInfo[] cuteInfos = new CuteInfo[effectInfos.size()];
            CuteGroupInfo groupInfo = null;
            // Every item goes into one group whose mode and thumbnail come from the first item.
            // Example: three effects of mode Cutie give one Lovely group holding three CuteInfo
            // entries.
            for (int i = 0; i < effectInfos.size(); i++) {
                EffectInfo effectInfo = effectInfos.get(i);
                cuteInfos[i] = new CuteInfo(effectInfo.getGpSuk(), effectInfo.getUriKey(), effectInfo.getUriValue());
                if (groupInfo == null) {
                    String mode = effectInfo.getTableMode();
                    if ("Cutie".equalsIgnoreCase(mode)) {
                        mode = "Lovely";
                    }
                    // The group holds the cuteInfos array itself, so entries written on later
                    // iterations still appear in it.
                    groupInfo = new CuteGroupInfo(effectInfo.getTableThumbUri(), mode, cuteInfos);
                    result.add(groupInfo);
                }
            }
            List<IZenlanixStoreListener> errList = new ArrayList<>();
            for (IZenlanixStoreListener listener : mIZenlanixStoreListeners) {
                try {
                    listener.notifyCuteInfoChanged(result);
                    LogUtils.d(TAG, "notifyCamera: cute size=" + result.get(0).getCuteInfos().length);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Same removal scheme as in requestAllCuteInfos: failed listeners leave the
                    // map now and the list after the loop.
                    errList.add(listener);
                    sListenerMap.remove(listener.asBinder());
                }
            }
            if (errList.size() > 0) {
                mIZenlanixStoreListeners.removeAll(errList);
            }
        }

    }

    // Notifies registered listeners about the given effect.
    public static synchronized void notifyClient(final EffectInfo effectInfo) {
        LogUtils.d(TAG, "notifyClient: effectInfo=" + effectInfo);
        try {
            // The single effect is wrapped in a one-element list so both overloads share
            // notifyCamera; any exception is printed and not passed to the caller.
            notifyCamera(Collections.singletonList(effectInfo));
            LogUtils.d(TAG, "notifyClient: complete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Being static synchronized, this holds the class lock for the whole delivery, so register,
     * unregister and the main-thread delivery in requestAllCuteInfos wait until it finishes.
     */
    public static synchronized void notifyClient(final List<EffectInfo> effectInfos) {
        try {
            notifyCamera(effectInfos);
            LogUtils.d(TAG, "notifyClient: complete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy: ");
        // Both pending pipelines are disposed so their callbacks do not run after the service is
        // destroyed.
        if (mRequestAllDisposable != null && mRequestAllDisposable.isDisposed() == false) {
            mRequestAllDisposable.dispose();
        }
        if (mDownDisposable != null && mDownDisposable.isDisposed() == false) {
            mDownDisposable.dispose();
        }
        // The ad manager initialised in showDownloadDialog is released only when
        // ActivityHelper.isEmpty() returns true.
        if (ActivityHelper.isEmpty()){
            AdManager.getInstance().release();
        }
        // Clearing the static collections also affects the static notifyClient calls, which find
        // no listeners until clients register again.
        mIZenlanixStoreListeners.clear();
        sListenerMap.clear();
    }

    /**
     * Synchronized on the service instance so overlapping requests cannot interleave their use of
     * mAllDataMap and mDownloadedInfoId.
     */
    private synchronized ArrayList<CuteGroupInfo> getAllData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Without storage permission the result is empty and no network request is made.
            return new ArrayList<>();
        }
        mAllDataMap.clear();
        // Must run before transformDynamicList, because it fills mDownloadedInfoId, which the
        // online conversion uses to skip items already saved.
        List<CuteGroupInfo> downloadedData = getDownloadedData();
        final List<CuteGroupInfo> onlineData = new ArrayList<>();
        // A blocking call, which is why getAllData runs on the IO scheduler; a null or
        // unsuccessful response leaves the online part empty.
        DynamicResponse dynamicList = ServerApi.getDynamicListSync();
        if (dynamicList != null && dynamicList.isStatus()) {
            List<CuteGroupInfo> cuteInfos = transformDynamicList(dynamicList);
            LogUtils.d(TAG, "subscribe: dynamicList size=" + cuteInfos.size());
            onlineData.addAll(cuteInfos);
        }
        // Online groups are added first, so their modes come first in the merged map and their
        // items precede downloaded ones within a shared mode.
        onlineData.addAll(downloadedData);
        LogUtils.d(TAG, "subscribe: all list size=" + onlineData.size());
        for (CuteGroupInfo groupInfo : onlineData) {
            //将Cutie类型转换为Lovely
            String mode = groupInfo.getMode();
            if("Cutie".equalsIgnoreCase(mode)){
                mode = "Lovely";
            }
            // Merging replaces the array of the group already in the map, which is the first group
            // object seen for that mode. Example: online Filter [a, b] and downloaded Filter [c]
            // give one Filter group [a, b, c].
            if (mAllDataMap.containsKey(mode)) {// 存在此分类映射
                CuteGroupInfo cuteGroup = mAllDataMap.get(mode);//获取此分类数据
                List<CuteInfo> cuteInfos = new ArrayList<>();
                cuteInfos.addAll(Arrays.asList(cuteGroup.getCuteInfos()));//添加原有分类数据
                cuteInfos.addAll(Arrays.asList(groupInfo.getCuteInfos()));//添加现有分类数据
                cuteGroup.setCuteInfos(cuteInfos.toArray(new CuteInfo[0]));//列表数据更新
            } else {// 不存在此分类映射,直接增加
                mAllDataMap.put(mode, groupInfo);//增加到指定Mode下
            }
        }
        return new ArrayList<>(mAllDataMap.values());
    }

    /**
     * Converts the server model list into at most three groups, in the order Filter, Lovely, PiP;
     * a null or empty model list yields an empty list.
     */
    private List<CuteGroupInfo> transformDynamicList(DynamicResponse dynamicResponse) {
        List<CuteGroupInfo> result = new ArrayList<>();
        List<CuteInfo> lovelyList = new ArrayList<>();
        List<CuteInfo> filterList = new ArrayList<>();
        List<CuteInfo> pipList = new ArrayList<>();

        List<DynamicResponse.ModelBean> models = dynamicResponse.getModel();
        if (models == null || models.size() <= 0) {
            return result;
        }
        CutieManager cutieManager = CutieManager.getInstance(this);
        CuteGroupInfo filterInfo = new CuteGroupInfo();
        result.add(filterInfo);
        filterInfo.setMode("Filter");
        CuteGroupInfo lovelyInfo = new CuteGroupInfo();
        result.add(lovelyInfo);
        lovelyInfo.setMode("Lovely");
        CuteGroupInfo pipInfo = new CuteGroupInfo();
        result.add(pipInfo);
        pipInfo.setMode("PiP");
        // Models with no offers or named Sticker are skipped. Filter models read every offer,
        // while Festival, PiP and all other models read only the first offer's content.
        for (DynamicResponse.ModelBean modelBean : models) {
            List<DynamicResponse.ModelBean.OffersBean> offers = modelBean.getOffers();
            if (offers == null || offers.size() <= 0) {
                continue;
            }
            String modelTitle = modelBean.getName();
            if ("Sticker".equalsIgnoreCase(modelTitle)) {
                continue;
            }
            if ("Filter".equalsIgnoreCase(modelTitle)) {
                for (DynamicResponse.ModelBean.OffersBean offer : offers) {
                    List<DynamicResponse.ModelBean.OffersBean.ContentBean> contents = offer.getContent();
                    for (DynamicResponse.ModelBean.OffersBean.ContentBean content : contents) {
                        String gpsku = content.getGpsku();
                        if(mDownloadedInfoId.contains(gpsku)){//如果以下载过，则跳过
                            continue;
                        }
                        CuteInfo cuteInfo = new CuteInfo();
                        cuteInfo.setId(gpsku);
                        String thumbUrl = content.getThumbnailUrl();
                        // The thumbnail is cached under ConstUtils.SAVED_PATH with a file name
                        // derived from its URL, and the entry then points at the local absolute
                        // path; download handles its own I/O errors, so this path is set whether
                        // or not the file was written.
                        File thumbFile = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(thumbUrl));
                        try {
                            download(thumbUrl,thumbFile);
                            String thumbPath = thumbFile.getAbsolutePath();
                            LogUtils.d(TAG, "transformDynamicList: thumbFile=" + thumbFile + ",thumbPath=" + thumbPath);
                            cuteInfo.setThumbUrl(thumbPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, "transformDynamicList: ", e);
                        }
                        // The entry's path holds the remote download URL.
                        cuteInfo.setPath(content.getDownloadUrl());
                        filterList.add(cuteInfo);
                    }
                }
            }else if ("Festival".equalsIgnoreCase(modelTitle)){
                List<DynamicResponse.ModelBean.OffersBean.ContentBean> contents = offers.get(0).getContent();
                for (DynamicResponse.ModelBean.OffersBean.ContentBean content : contents) {
                    String gpsku = content.getGpsku();
                    if(mDownloadedInfoId.contains(gpsku)){//如果以下载过，则跳过
                        continue;
                    }
                    // Festival items are routed by the page name CutieManager gives for the gpsku,
                    // compared case-sensitively: Sticker is dropped, Filter and PiP go to their
                    // own groups, and anything else, including null, goes to Lovely.
                    String pageName = cutieManager.getPageName(gpsku);
                    if ("Sticker".equals(pageName)) {
                        continue;
                    }
                    CuteInfo cuteInfo = new CuteInfo();
                    cuteInfo.setId(gpsku);
                    String thumbUrl = content.getThumbnailUrl();
                    File thumbFile = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(thumbUrl));
                    try {
                        download(thumbUrl,thumbFile);
                        String thumbPath = thumbFile.getAbsolutePath();
                        LogUtils.d(TAG, "transformDynamicList: thumbFile=" + thumbFile + ",thumbPath=" + thumbPath);
                        cuteInfo.setThumbUrl(thumbPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "transformDynamicList: ", e);
                    }
                    cuteInfo.setPath(content.getDownloadUrl());
                    if ("Filter".equals(pageName)) {
                        filterList.add(cuteInfo);
                    }else if ("PiP".equals(pageName)) {
                        pipList.add(cuteInfo);
                    } else {
                        lovelyList.add(cuteInfo);
                    }
                }
            }else if ("PiP".equalsIgnoreCase(modelTitle)){
                List<DynamicResponse.ModelBean.OffersBean.ContentBean> contents = offers.get(0).getContent();
                for (DynamicResponse.ModelBean.OffersBean.ContentBean content : contents) {
                    String gpsku = content.getGpsku();
                    if(mDownloadedInfoId.contains(gpsku)){//如果以下载过，则跳过
                        continue;
                    }
                    CuteInfo cuteInfo = new CuteInfo();
                    cuteInfo.setId(gpsku);
                    String thumbUrl = content.getThumbnailUrl();
                    File thumbFile = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(thumbUrl));
                    try {
                        download(thumbUrl,thumbFile);
                        String thumbPath = thumbFile.getAbsolutePath();
                        LogUtils.d(TAG, "transformDynamicList: thumbFile=" + thumbFile + ",thumbPath=" + thumbPath);
                        cuteInfo.setThumbUrl(thumbPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "transformDynamicList: ", e);
                    }
                    cuteInfo.setPath(content.getDownloadUrl());
                    pipList.add(cuteInfo);
                }
            }else {
                // Any other model name adds its first offer's items to the Lovely group.
                List<DynamicResponse.ModelBean.OffersBean.ContentBean> contents = offers.get(0).getContent();
                for (DynamicResponse.ModelBean.OffersBean.ContentBean content : contents) {
                    String gpsku = content.getGpsku();
                    if(mDownloadedInfoId.contains(gpsku)){//如果以下载过，则跳过
                        continue;
                    }
                    CuteInfo cuteInfo = new CuteInfo();
                    cuteInfo.setId(gpsku);
                    String thumbUrl = content.getThumbnailUrl();
                    File thumbFile = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(thumbUrl));
                    try {
                        download(thumbUrl,thumbFile);
                        String thumbPath = thumbFile.getAbsolutePath();
                        LogUtils.d(TAG, "transformDynamicList: thumbFile=" + thumbFile + ",thumbPath=" + thumbPath);
                        cuteInfo.setThumbUrl(thumbPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "transformDynamicList: ", e);
                    }
                    cuteInfo.setPath(content.getDownloadUrl());
                    lovelyList.add(cuteInfo);
                }
            }
        }

        // Empty groups are removed so listeners never receive a group with no items; the remaining
        // groups keep their Filter, Lovely, PiP order.
        if(filterList.size()<=0){
            result.remove(filterInfo);
        }else {
            filterInfo.setCuteInfos(filterList.toArray(new CuteInfo[0]));
        }
        if(pipList.size()<=0){
            result.remove(pipInfo);
        }else {
            pipInfo.setCuteInfos(pipList.toArray(new CuteInfo[0]));
        }
        if(lovelyList.size()<=0){
            result.remove(lovelyInfo);
        }else {
            lovelyInfo.setCuteInfos(lovelyList.toArray(new CuteInfo[0]));
        }

        LogUtils.d(TAG, "transformDynamicList: result size=" + result.size());
        return result;
    }

    //获取URL请求文件大小
    private long getContentLength(String url) {
        // Performs a full GET and reads the body's declared length before closing the response. An
        // unknown length, which OkHttp reports as -1, an unsuccessful status or an IOException all
        // give -1.
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = mClient.newCall(request).execute();

            if (response !=null &&response.isSuccessful()){
                long length = response.body().contentLength();
                response.close();
                LogUtils.d(TAG, "getContentLength: contentLength=" + length);
                // Zero is turned into -1 so callers treat an empty body like an unknown length.
                return (length != 0 ? length : -1);
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getContentLength: ", e);
        }
        return -1;
    }


    //下载
    private void download(String url, File file){
        // The content length is fetched first so an existing file can be compared against it.
        // Example: a saved file of 2000 bytes with a length of 2000 returns at once, while one of
        // 500 bytes asks for bytes=500-2000. With a length of -1, any existing file counts as
        // complete.
        long contentLength = getContentLength(url);
        long downloadedLength = 0L;
        if (!file.exists()) {
            downloadedLength = 0L;
        } else {
            downloadedLength = file.length();
            LogUtils.d(TAG, "download: file exist downloaded length=" + downloadedLength);
            if (downloadedLength >= contentLength) {
                return;
            }
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // The RANGE header asks the server to resume from the bytes already on disk; a server that
        // ignores it answers with the full body and status 200.
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + downloadedLength + "-" + contentLength)
                .url(url)
                .build();


        Call call = mClient.newCall(request);
        try {
            Response response = call.execute();
            // A non-success status leaves the file untouched.
            if (!response.isSuccessful()) {
                response.close();
                return;
            }

            // The parent directory is created when missing, before the output stream opens the
            // file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            inputStream = response.body().byteStream();
            // Appends only when the server answers with a partial range, so a partial file is
            // continued. A full body replaces the file instead.
            outputStream = new FileOutputStream(file, response.code() == 206);
            // The body is copied in 2048-byte chunks; downloadedLength counts the bytes written
            // and is clamped so it never exceeds contentLength.
            byte[] buff = new byte[2048];
            int len = 0;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
                downloadedLength += len;
                if (downloadedLength > contentLength) {
                    downloadedLength = contentLength;
                }
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "subscribe: error=" + e.getMessage());
        } finally {
            // Both streams are closed even after a failure, and either may still be null at this
            // point.
            IOUtil.closeAll(inputStream, outputStream);
        }
    }
}
