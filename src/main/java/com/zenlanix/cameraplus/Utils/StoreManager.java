/*
 * Loads downloaded effect records from the local effect database, groups them into pages for
 * display, and reports results to a single static listener. requestAllCuteInfos runs the grouping
 * on an io worker and delivers it on the main thread. downloadSuccess stores new records, raises
 * static flags for stickers or filters, and pushes a change notice through the same listener. Each
 * query helper returns an empty list when the DAO is missing, no SD card is present, or the
 * storage write permission is not granted.
 */
package com.zenlanix.cameraplus.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.CuteDownloadPopup;
import com.zenlanix.cameraplus.MainActivity;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.zenlanix.cameraplus.bean.EffectGroup;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.database.EffectInfoDao;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StoreManager {
    private static final String TAG = StoreManager.class.getSimpleName();

    /**
     * Set when a download batch's first record is a sticker; no code here clears it again.
     */
    public static boolean NOTIFY_STICKER_CHANGE = false;
    public static boolean NOTIFY_FILTER_CHANGE = false;

    private static StoreManager sInstance;
    /**
     * Static, so one listener is shared by all callers, and each registration replaces the
     * previous one.
     */
    private static IStoreListener mListener;

    private StoreManager() {
    }

    public synchronized static StoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new StoreManager();
        }

        return sInstance;
    }

    public void registerListener(IStoreListener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    /**
     * Handle of the latest requestAllCuteInfos run, kept so a newer request can cancel an older
     * one.
     */
    private Disposable mRequestAllDisposable;

    public void requestAllCuteInfos(final Context context) {
        // Cancelling an unfinished earlier run stops a slower, stale result from reaching the
        // listener after a newer one.
        if (mRequestAllDisposable != null) {
            if (!mRequestAllDisposable.isDisposed()) {
                mRequestAllDisposable.dispose();
            }
        }

        mRequestAllDisposable = Observable.create(new ObservableOnSubscribe<List<EffectGroup>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EffectGroup>> emitter) {
                LogUtils.d(TAG, "subscribe: start get data thread=" + Thread.currentThread().getName());
                List<EffectGroup> list = getCuteAndFilter(context);
                LogUtils.d(TAG, "subscribe: get data complete size=" + list.size());
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).subscribeOn(new Scheduler() {
            @Override
            public Worker createWorker() {
                return Schedulers.io().createWorker();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<EffectGroup>>() {
            @Override
            public void accept(List<EffectGroup> list) {
                // The listener is read at delivery time, so a result that arrives after
                // unregisterListener is dropped.
                if (mListener != null) {
                    mListener.onRequestAllEffectGroup(list);
                }
            }
        });
    }

    /**
     * Returns the groups for one table mode. Records arrive newest download first and are keyed by
     * sub page, or by table mode when the sub page is empty. The LinkedHashMap keeps first-seen
     * order, so groups are ordered by their most recent download. Example: A (sub page "x"), B
     * (none, mode "Love"), C (sub page "x") in that order give [x: A, C] then [Love: B].
     */
    public List<EffectGroup> getGroupList(Context context, String tableMode){
        List<EffectGroup> list = new ArrayList<>();
        if (AppContext.getEffectInfoDao() == null) {
            Log.e(TAG, "getCuteAndFilter: EffectInfoDao is null");
            return list;
        }

        if (!ConstUtils.isSDCardExist()) {
            Log.e(TAG, "getCuteAndFilter: no sd card");
            return list;
        }

        // Before Android M, permissions are granted at install time, so the value stays GRANTED.
        int permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permission != PackageManager.PERMISSION_GRANTED) {
            return list;
        }
        Map<String, EffectGroup> groupMap = new LinkedHashMap<>();

        List<EffectInfo> effectList = null;
        try {
            effectList = AppContext.getEffectInfoDao().queryBuilder()
                    .where(EffectInfoDao.Properties.TableMode.isNotNull(), EffectInfoDao.Properties.TableMode.eq(tableMode))
                    .orderDesc(EffectInfoDao.Properties.DownloadTime).build().list();
        } catch (Exception e) {
            // A failed query is only printed; effectList stays null and an empty list is returned.
            e.printStackTrace();
        }

        if (effectList != null && effectList.size() > 0) {
            for (EffectInfo effectInfo : effectList) {
                LogUtils.d(TAG, "getCuteAndFilter: effectInfo=" + effectInfo);
                String pageName = effectInfo.getTableMode();

                String subPage = effectInfo.getSubPage();
                if (!TextUtils.isEmpty(subPage)) {
                    pageName = subPage;
                }

                if (groupMap.containsKey(pageName)) {
                    EffectGroup effectGroup = groupMap.get(pageName);
                    List<EffectInfo> effectInfoList = effectGroup.getInfoList();
                    // contains uses EffectInfo equality, so a record equal to one already in the
                    // group is not added twice.
                    if (!effectInfoList.contains(effectInfo)) {
                        effectInfoList.add(effectInfo);
                    }
                } else {
                    EffectGroup effectGroup = new EffectGroup();
                    // The group's page name is always the table mode, even when the map key is the
                    // sub page.
                    effectGroup.setPageName(effectInfo.getTableMode());
                    effectGroup.setSubPage(effectInfo.getSubPage());
                    effectGroup.setTableThumbUri(effectInfo.getTableThumbUri());
                    List<EffectInfo> infoList = effectGroup.getInfoList();
                    infoList.add(effectInfo);

                    groupMap.put(pageName, effectGroup);
                }
            }

            list.addAll(groupMap.values());
        }

        LogUtils.d(TAG, "getCuteAndFilter: size=" + list.size());
        return list;
    }

    public void showDownloadDialog(final Activity context, final CuteGroupInfoForShow info) {
        if (context == null || info == null) {
            return;
        }

        String name = context.getClass().getName();
        LogUtils.d(TAG, "showDownloadDialog: activity name=" + name);
        // True only when the calling activity's class name matches the fully qualified
        // edit-picture activity name; it is passed on to the popup.
        final boolean fromEdit = name.equals("com.huantansheng.easyphotos.ui.EditPictureActivity");

        // throttle repeated requests within one second
        Observable.create(new ObservableOnSubscribe<CuteGroupInfoForShow>() {
            @Override
            public void subscribe(ObservableEmitter<CuteGroupInfoForShow> emitter) {
                emitter.onNext(info);
                emitter.onComplete();
            }
        }).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CuteGroupInfoForShow>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CuteGroupInfoForShow downloadCuteInfo) {
                LogUtils.d(TAG, "accept downloadCuteInfo: info=" + info);
                // Shows the popup with the info captured from the method call rather than the
                // emitted value, which is the same object here.
                CuteDownloadPopup.getInstance().show(context, info, fromEdit);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: ", e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Groups all non-sticker records the same way getGroupList does, but keeps filter groups in a
     * separate map and appends them after the others. Example: newest-first records Love-1,
     * Filter-1, Love-2 give [Love: Love-1, Love-2] and then [Filter: Filter-1].
     */
    private List<EffectGroup> getCuteAndFilter(Context context) {
        List<EffectGroup> list = new ArrayList<>();
        if (AppContext.getEffectInfoDao() == null) {
            Log.e(TAG, "getCuteAndFilter: EffectInfoDao is null");
            return list;
        }

        if (!ConstUtils.isSDCardExist()) {
            Log.e(TAG, "getCuteAndFilter: no sd card");
            return list;
        }

        int permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permission != PackageManager.PERMISSION_GRANTED) {
            return list;
        }
        Map<String, EffectGroup> map = new LinkedHashMap<>();
        Map<String, EffectGroup> filterMap = new LinkedHashMap<>();

        List<EffectInfo> effectList = null;
        try {
            effectList = AppContext.getEffectInfoDao().queryBuilder()
                    .orderDesc(EffectInfoDao.Properties.DownloadTime).build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (effectList != null && effectList.size() > 0) {
            for (EffectInfo effectInfo : effectList) {
                LogUtils.d(TAG, "getCuteAndFilter: effectInfo=" + effectInfo);
                String tableMode = effectInfo.getTableMode();
                // Sticker records, matched without regard to case, are never grouped here.
                if (tableMode != null && tableMode.equalsIgnoreCase("Sticker")) {
                    continue;
                }

                Map<String, EffectGroup> groupMap = null;
                String pageName = effectInfo.getSubPage();
                if (TextUtils.isEmpty(pageName)) {
                    pageName = tableMode;
                }

                // The map is chosen per record, so filter groups stay apart even when a filter
                // shares a sub page name with another mode.
                if ("Filter".equalsIgnoreCase(tableMode)) {
                    groupMap = filterMap;
                } else {
                    groupMap = map;
                }

                if (groupMap.containsKey(pageName)) {
                    EffectGroup effectGroup = groupMap.get(pageName);
                    List<EffectInfo> effectInfoList = effectGroup.getInfoList();
                    if (!effectInfoList.contains(effectInfo)) {
                        effectInfoList.add(effectInfo);
                    }
                } else {
                    EffectGroup effectGroup = new EffectGroup();
                    effectGroup.setPageName(effectInfo.getTableMode());
                    effectGroup.setSubPage(effectInfo.getSubPage());
                    effectGroup.setTableThumbUri(effectInfo.getTableThumbUri());
                    List<EffectInfo> infoList = effectGroup.getInfoList();
                    infoList.add(effectInfo);

                    groupMap.put(pageName, effectGroup);
                }
            }

            list.addAll(map.values());
            list.addAll(filterMap.values());
        }

        LogUtils.d(TAG, "getCuteAndFilter: size=" + list.size());
        return list;
    }

    /**
     * Returns a flat, newest-first list of records whose table mode is set and is neither "Filter"
     * nor "Sticker", filtered by the query itself.
     */
    public List<EffectInfo> getCuteList(Context context) {
        List<EffectInfo> list = new ArrayList<>();
        if (AppContext.getEffectInfoDao() == null) {
            Log.e(TAG, "getCuteAndFilter: EffectInfoDao is null");
            return list;
        }

        if (!ConstUtils.isSDCardExist()) {
            Log.e(TAG, "getCuteAndFilter: no sd card");
            return list;
        }

        int permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permission != PackageManager.PERMISSION_GRANTED) {
            return list;
        }

        try {
            List<EffectInfo> effectList = AppContext.getEffectInfoDao().queryBuilder()
                    .where(EffectInfoDao.Properties.TableMode.isNotNull(), EffectInfoDao.Properties.TableMode.notEq("Filter"),
                            EffectInfoDao.Properties.TableMode.notEq("Sticker"))
                    .orderDesc(EffectInfoDao.Properties.DownloadTime).build().list();
            list.addAll(effectList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "getCuteList: list size=" + list.size());
        return list;
    }

    /**
     * Deletes the given records in one transaction; any failure, including a missing DAO, is
     * logged and swallowed.
     */
    public void delete(List<EffectInfo> infos) {
        try {
            AppContext.getEffectInfoDao().deleteInTx(infos);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "delete: ", e);
        }
    }

    /**
     * Only the first record decides which flag is raised, so each batch is treated as sharing one
     * table mode.
     */
    private static void notifyCamera(List<EffectInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        EffectInfo first = list.get(0);
        if ("Sticker".equalsIgnoreCase(first.getTableMode())) {
            NOTIFY_STICKER_CHANGE = true;
        }

        if ("Filter".equalsIgnoreCase(first.getTableMode())) {
            NOTIFY_FILTER_CHANGE = true;
        }

        if (mListener != null) {
            List<EffectGroup> groupList = new ArrayList<>();
            EffectGroup group = null;

            // All records go into one group built from the first record's thumb, sub page and
            // mode. A sticker anywhere in the batch returns before the listener is called.
            for (EffectInfo info : list) {
                if ("Sticker".equalsIgnoreCase(info.getTableMode())) {
                    return;
                }

                if (group == null) {
                    group = new EffectGroup();
                    group.setTableThumbUri(info.getTableThumbUri());
                    group.setSubPage(info.getSubPage());
                    group.setPageName(info.getTableMode());
                    groupList.add(group);
                }

                List<EffectInfo> infoList = group.getInfoList();
                if (!infoList.contains(info)) {
                    infoList.add(info);
                }
            }
            mListener.notifyCuteInfoChanged(groupList);
        }
    }

    /**
     * Inserts or replaces the batch in one transaction and then notifies; the class lock
     * serialises concurrent completions. An exception in either step is printed and swallowed, so
     * a failed insert skips the notification.
     */
    public synchronized static void downloadSuccess(List<EffectInfo> list) {
        try {
            AppContext.getEffectInfoDao().insertOrReplaceInTx(list);
            notifyCamera(list);
            LogUtils.d(TAG, "downloadSuccess: complete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity with the type, sub page and edit-origin flag as extras. The fade
     * transition is applied only when the caller is an Activity, since overridePendingTransition
     * exists only there. Start failures are printed and ignored.
     */
    public static void enterStore(Context context, String type, String subPage, boolean fromEdit) {
        if (context == null) {
            return;
        }

        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        Intent intent = null;
        try {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("cute_type", type);
            intent.putExtra("sub_page", subPage);
            intent.putExtra("from_edit", fromEdit);
            context.startActivity(intent);
            if (activity != null) {
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onRequestAllEffectGroup is called on the main thread; notifyCuteInfoChanged runs on
     * whichever thread called downloadSuccess.
     */
    public interface IStoreListener {
        void onRequestAllEffectGroup(List<EffectGroup> groups);

        void notifyCuteInfoChanged(List<EffectGroup> groups);
    }
}
