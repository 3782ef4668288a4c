/*
 * Shows a transparent popup that fetches server metadata for one store effect or effect group,
 * downloads its files, checks them by MD5 and offers an apply button. init2 checks storage and
 * network, starts polling for a native ad, then loadCuteInfo parses the intent parcelable and
 * requests metadata on an IO thread. Depending on whether the local data file already passes
 * canApply and whether the effect is incentive, control goes to applyExisting, to downloadSingle
 * or downloadGroup, or to a rewarded-ad dialog that starts the download once rewarded. The fields
 * filled while loading (md5Bean, downUrl, dataFilePath, modeName, cuteSuk and others) must be set
 * before the download and apply methods run. onDestroy cancels downloads, request subscriptions
 * and the ad timer.
 */
package com.zenlanix.cameraplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanix.camera.store.ZenlanixStoreService;
import com.zenlanix.camera.store.CuteGroupInfo;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.PageManager;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.Utils.ToastHelper;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.Utils.download.DownLoadObserver;
import com.zenlanix.cameraplus.Utils.download.DownloadInfo;
import com.zenlanix.cameraplus.Utils.download.DownloadManager;
import com.zenlanix.cameraplus.base.BaseActivity;
import com.zenlanix.cameraplus.bean.MD5Bean;
import com.zenlanix.cameraplus.bean.MD5GroupBean;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.database.EffectInfoDao;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OffLineDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handle of the ad polling interval; assigned in onSubscribe, disposed as soon as an ad is
     * shown or in releaseResources.
     */
    private Disposable timerDisposable;
    private TextView titleText;
    private ProgressBar progressBar;
    private TextView applyButton;
    private View popWindowLayout;
    private ViewGroup adContainer;
    private ImageView ivDownIcon;
    private TextView successText;

    /**
     * Singleton obtained in init2; supplies table thumbnails, the canApply check, image binding
     * and the apply actions.
     */
    private CutieManager cuteDownloadManager;

    /**
     * Holds the metadata request subscriptions so releaseResources can dispose them; after
     * dispose, RxJava disposes anything added later right away.
     */
    private CompositeDisposable disposables2 = new CompositeDisposable();

    /**
     * Loading indicator visible while metadata is requested; hidden by both load callbacks and by
     * showDownloadFailed.
     */
    private View progressLayout;

    @Override
    public boolean requiresStoragePermission() {
        return true;
    }

    private void initViews() {
        progressLayout = findViewById(R.id.progressLayout);
        popWindowLayout = findViewById(R.id.pop_window_layout);
        ivDownIcon = findViewById(R.id.iv_down_icon);
        titleText = findViewById(R.id.tv_down_title);
        successText = findViewById(R.id.tv_successfully);
        applyButton = findViewById(R.id.tv_apply);
        // The recommendation block of the shared layout is never used on this screen.
        findViewById(R.id.recommend_layout).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressbar_down);
        ImageView ivDownBack = findViewById(R.id.iv_down_back);
        adContainer = findViewById(R.id.fl_adplaceholder);
        // The back icon is the only view using this activity as click listener; onClick finishes
        // on it.
        ivDownBack.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init2() {
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_transparent);
        initViews();
        cuteDownloadManager = CutieManager.getInstance(this);
        // Storage and then network are checked first; each failure shows a toast, finishes and
        // returns so no request or ad polling starts.
        if (!ConstUtils.isSDCardExist()) {
            ToastHelper.getInstance(this).showToast(this, R.string.sdcard_eject);
            finish();
            return;
        }

        if (!ConstUtils.isNetworkConnected(this)) {
            ToastHelper.getInstance(this).showToast(this, R.string.network_unavailable);
            finish();
            return;
        }
        // The database is initialized before loading because applyExisting queries EffectInfoDao.
        AppContext.initDatabase(this);
        startAdPolling();
        // The "info" extra may be missing; parseIntentData treats a null value as a failure and
        // finishes.
        loadCuteInfo((CuteGroupInfo) getIntent().getParcelableExtra("info"));
    }

    private void startAdPolling() {
        // Ticks every 300 ms, the first after 300 ms, and delivers them on the main thread so the
        // ad container can be touched directly.
        Observable.interval(300, 300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                timerDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                // showNativeAd returns true once it has placed the ad for slot "NSDXZZ"; then the
                // container is revealed and the interval disposed so the ad is not placed again.
                // timerDisposable is already set because onSubscribe runs before the first tick.
                boolean show = AdManager.getInstance().showNativeAd("NSDXZZ", adContainer, OffLineDialogActivity.this);
                if(show){
                    adContainer.setVisibility(View.VISIBLE);
                    timerDisposable.dispose();
                }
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


    /**
     * Server record of the chosen item; set by onGroupLoaded or onSingleLoaded and required by
     * both download paths and by showSingleApply.
     */
    private MD5Bean md5Bean;
    private String thumbFilePath;
    private String dataFilePath;
    /**
     * Expected MD5 of the data file, compared against the downloaded file in downloadSingle.
     */
    private String md5FromServer;
    private String downUrl;
    private String cuteSuk;
    private String modeName;
    /**
     * Filled from getSecoudType; selects the table thumbnail and the sub page for Cutie items.
     */
    private String secondType;
    private String thumbUrl;
    private String groupName;

    /**
     * True selects the group request, group download and group apply paths; set only in
     * parseIntentData.
     */
    private boolean isFilterOrSticker = false;
    /**
     * URL list shared by both download paths: downloadSingle clears it each time, downloadGroup
     * only appends missing entries.
     */
    private ArrayList<String> downloadUrls = new ArrayList<>();

    private void downloadSingle() {
        // The popup is shown first, before any early return, so the download area is visible even
        // when the method stops.
        popWindowLayout.setVisibility(View.VISIBLE);
        if (md5Bean == null) {
            LogUtils.e(TAG, "downloadSingle: some necessary info is null");
            return;
        }
        // The mode's table thumbnail resource is written to the page thumb path; that path is
        // later stored as the effect's table thumb in showSingleApply.
        int bitmap = cuteDownloadManager.getTableThumb(modeName, secondType);
        String thumbPath = ConstUtils.getPageThumbPath(modeName, secondType);
        ConstUtils.saveBitmap(this, bitmap, thumbPath);

        if (downUrl == null) {
            LogUtils.e(TAG, "downloadSingle: downUrl is null");
            return;
        }

        String thumbnailUrl = md5Bean.getThumbnailUrl();
        // Expected location of the data file; onComplete checks and verifies this file only.
        String downloadPath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(downUrl);
        downloadUrls.clear();
        // Order is thumbnail then data file; progress treats each URL as one equal slot.
        downloadUrls.add(thumbnailUrl);
        downloadUrls.add(downUrl);
        List<DownloadInfo> downloads = new ArrayList<>();
        int size = downloadUrls.size();
        // One PROGRESS_MULTI-wide slot per URL, so with the two URLs here the maximum is 2 *
        // PROGRESS_MULTI.
        progressBar.setMax(size * CutieManager.PROGRESS_MULTI);
        long t1 = System.currentTimeMillis();
        // A ratio of zero or below from the server falls back to 1.
        float timeDelayRatio = md5Bean.getTimeDelayRatio() > 0 ? md5Bean.getTimeDelayRatio() : 1;
        DownloadManager.getInstance().download(downloadUrls.toArray(new String[size]), true, timeDelayRatio, new DownLoadObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
            }

            @Override
            public void onNext(DownloadInfo downloadInfo) {
                super.onNext(downloadInfo);
                float percent = downloadInfo.getProgress() / (float) downloadInfo.getTotal();
                int totalProgress;
                // When this event repeats the URL last recorded as finished, progress is pinned to
                // the finished count; otherwise it is finished slots plus the current fraction.
                // Example: thumbnail done and data file half loaded gives PROGRESS_MULTI * (1 +
                // 0.5), that is 1.5 slots of 2.
                if (downloads.size() > 0 && downloads.get(downloads.size() -1).getUrl().equals(downloadInfo.getUrl())){
                    totalProgress = downloads.size() * CutieManager.PROGRESS_MULTI;
                } else {
                    totalProgress = (int) (CutieManager.PROGRESS_MULTI * (downloads.size() + percent));
                }
                LogUtils.d(TAG, "onNext: percent=" + percent + ",totalProgress=" + totalProgress);

                progressBar.setProgress(totalProgress);
                // A file counts as finished when progress equals total; contains relies on
                // DownloadInfo equality, so each finished file is recorded once.
                if (downloadInfo.getProgress() == downloadInfo.getTotal()) {
                    if (!downloads.contains(downloadInfo)) {
                        downloads.add(downloadInfo);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtils.d(TAG, "onError: " + e.getMessage());
                // Any transport error switches the popup to the failure state; no file check
                // happens.
                showDownloadFailed();
            }

            @Override
            public void onComplete() {
                LogUtils.d(TAG, "onComplete: cost time=" + (System.currentTimeMillis() - t1));
                // Only the data file is verified; the thumbnail is accepted as downloaded.
                File downloadFile = new File(downloadPath);
                LogUtils.d(TAG, "onComplete: gp_suk=" + cuteSuk + ",md5FromServer=" + md5FromServer);
                if (downloadFile.exists()) {
                    String md5FromFile = ConstUtils.getMd5ByFile(downloadFile);
                    LogUtils.d(TAG, "onComplete: md5FromFile=" + md5FromFile);
                    // On a match the success view and apply button appear; on a mismatch or
                    // unreadable file the file is deleted so it is not left at dataFilePath, and
                    // failure is shown.
                    if (md5FromFile != null && md5FromFile.equals(md5FromServer)) {
                        showSingleApply(thumbPath);
                    } else {
                        downloadFile.delete();
                        showDownloadFailed();
                    }
                }
            }
        });
    }

    /**
     * Downloads the group thumbnail, the item thumbnail and, unless a valid copy exists, the item
     * data file, then verifies data files by MD5 and stores the verified effects.
     */
    private void downloadGroup(Context context, String groupName, String groupUrl) {
        popWindowLayout.setVisibility(View.VISIBLE);

        // Maps each data URL actually queued to its bean, so completion events for thumbnail URLs
        // are not verified.
        Map<String, MD5Bean> sContentMap = new HashMap<>();

        // Beans whose downloaded file failed or passed the MD5 check; each bean is kept at most
        // once in each list.
        List<MD5Bean> mError = new ArrayList<>();
        List<MD5Bean> downloaded = new ArrayList<>();
        // Progress is expressed in percent for this path.
        progressBar.setMax(100);
        // Reads the md5Bean field, so this must only run after a load callback has set it.
        float timeDelayRatio = md5Bean.getTimeDelayRatio();
        float delayRatio = timeDelayRatio > 0 ? timeDelayRatio : 1; //时间延迟系数

        // The URL list is built, empty lists are filtered out and the list is turned into a
        // download stream, all on the IO scheduler; results arrive on the main thread.
        Observable.just(md5Bean).map(new Function<MD5Bean, String[]>() {
            @Override
            public String[] apply(MD5Bean md5Bean) {
                String thumbnailUrl = md5Bean.getThumbnailUrl();
                String downUrl = md5Bean.getDownloadUrl();
                File downFile = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(downUrl));
                String serverMd5 = md5Bean.getDownloadMd5();
                List<String> needDownloadList = new ArrayList<>();

                // The group thumbnail URL, when given, is queued ahead of the item thumbnail.
                if (groupUrl != null) {
                    LogUtils.d(TAG, "apply: sContentMap is empty add group thumb url");
                    needDownloadList.add(groupUrl);
                }
                needDownloadList.add(thumbnailUrl);

                // A present file with the right MD5 is neither queued nor put into sContentMap, so
                // it never reaches downloaded or mError and the download covers thumbnails only.
                if (downFile.exists()) { //已下载,检测MD5,如果不合法删除文件
                    String downloadFileMD5 = ConstUtils.getMd5ByFile(downFile);
                    if (downloadFileMD5 != null && downloadFileMD5.equals(serverMd5)) {
                        LogUtils.e(TAG, "download: exist url=" + downUrl + ", MD5 matched");
                        //已经下载的文件md5具有唯一性,直接忽略
                    } else {
                        boolean delete = downFile.delete();
                        LogUtils.e(TAG, "download: exist url=" + downUrl + ",MD5 wrong delete=" + delete);
                        // A bad existing file is deleted before being queued again, so the new
                        // download starts from nothing.
                        needDownloadList.add(downUrl);
                        sContentMap.put(downUrl, md5Bean);
                    }
                } else {
                    needDownloadList.add(downUrl);
                    sContentMap.put(downUrl, md5Bean);
                }

                return needDownloadList.toArray(new String[0]);
            }
        }).filter(new Predicate<String[]>() {
            @Override
            public boolean test(String[] strings) {
                if (strings == null) {
                    return false;
                } else {
                    for (String str : strings) {
                        if (str != null) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }).flatMap(new Function<String[], Observable<DownloadInfo>>() {

            @Override
            public Observable<DownloadInfo> apply(String[] strings) {
                // Merges into the shared list without duplicates, and the whole list is handed to
                // the download manager, so any URL already in it stays part of the request.
                for (String str : strings) {
                    if (!downloadUrls.contains(str)) {
                        downloadUrls.add(str);
                    }
                }
                return DownloadManager.getInstance().getDownloadObv(downloadUrls.toArray(new String[0]), true, delayRatio, 1, 0);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DownloadInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.d(TAG, "onSubscribe: ");
            }

            @Override
            public void onNext(DownloadInfo downloadInfo) {
                float percent = downloadInfo.getProgress() / (float) downloadInfo.getTotal();
                int downloadIndex = downloadInfo.getUrlIndex();
                // Overall percent is (index + fraction) over file count. Example: three files,
                // second file (index 1) half done gives 100 * 1.5 / 3 = 50.
                int finalProgress = (int) (100f * (downloadIndex + percent) / downloadInfo.getDownloadCnt());

                LogUtils.d(TAG, "onNext: percent=" + percent + ",index=" + downloadIndex + ",size=" + downloadUrls.size() + ",finalProgress=" + finalProgress);
                progressBar.setProgress(finalProgress);

                if (downloadInfo.getProgress() == downloadInfo.getTotal()) {
                    String downloadUrl = downloadInfo.getUrl();
                    LogUtils.d(TAG, "a file downloaded: file url=" + downloadUrl);
                    // Only URLs registered as data files are verified; thumbnail completions just
                    // move the bar.
                    if (sContentMap.containsKey(downloadUrl)) {
                        MD5Bean md5Bean = sContentMap.get(downloadUrl);
                        LogUtils.d(TAG, "onNext: downloaded cute content=" + md5Bean);
                        // Repeat completion events for a bean already judged are ignored.
                        if (downloaded.contains(md5Bean) || mError.contains(md5Bean)) {
                            return;
                        }
                        File downFile = new File(ConstUtils.SAVED_PATH, ConstUtils.getFileName(downloadUrl));
                        String serverMD5 = md5Bean.getDownloadMd5();
                        String downloadMD5 = ConstUtils.getMd5ByFile(downFile);
                        LogUtils.d(TAG, "onNext: serverMD5=" + serverMD5 + ",fileMD5=" + downloadMD5);
                        if (downloadMD5 != null && downloadMD5.equals(serverMD5)) { /*下载完成，比较md5,如果匹配则下载成功*/
                            LogUtils.d(TAG, "onNext: download success MD5 match");
                            if (!downloaded.contains(md5Bean)) {
                                downloaded.add(md5Bean);
                            }
                        } else {
                            LogUtils.d(TAG, "onNext: MD5 not match");
                            if (!mError.contains(md5Bean)) {
                                mError.add(md5Bean);
                            }
                        }
                    }
                }
            }

            // On failure the popup shows the failure state, mismatched files are deleted, and
            // effects that did verify are still saved with the group thumbnail path.
            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "onError: ", e);
                progressBar.setVisibility(View.GONE);
                successText.setVisibility(View.VISIBLE);
                successText.setText(R.string.download_fail);
                successText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                applyButton.setVisibility(View.GONE);

                CuteDownloadPopup.deleteMismatchFiles(mError);
                String groupThumbFileName = ConstUtils.getFileName(groupUrl);

                String groupThumbFilePath = new File(ConstUtils.SAVED_PATH, groupThumbFileName).getAbsolutePath();
                CuteDownloadPopup.saveEffectsAndNotify(downloaded, modeName, groupName, groupThumbFilePath);
            }

            @Override
            public void onComplete() {
                LogUtils.d(TAG, "onComplete: error=" + mError.size());
                // Success requires no MD5 mismatches; a group whose data file was already valid
                // also ends here as success.
                if (mError.size() == 0) {
                    showGroupApply(context, modeName, groupName);
                } else {
                    progressBar.setVisibility(View.GONE);
                    applyButton.setVisibility(View.GONE);
                    successText.setVisibility(View.VISIBLE);
                    successText.setText(R.string.download_fail);
                    successText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    CuteDownloadPopup.deleteMismatchFiles(mError);
                }

                // In both outcomes the verified effects are saved and reported with the group
                // thumbnail path.
                String groupThumbFileName = ConstUtils.getFileName(groupUrl);
                String groupThumbFilePath = new File(ConstUtils.SAVED_PATH, groupThumbFileName).getAbsolutePath();
                CuteDownloadPopup.saveEffectsAndNotify(downloaded, modeName, groupName, groupThumbFilePath);
            }
        });


    }

    /**
     * Switches the popup to its success state; the apply button applies the whole group and then
     * closes the activity.
     */
    private void showGroupApply(final Context context, final String modeName, final String groupName) {
        progressBar.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
        successText.setText(R.string.successfully);
        successText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0, 0, 0);
        applyButton.setVisibility(View.VISIBLE);
        ConstUtils.click(applyButton, new Runnable() {
            @Override
            public void run() {
                cuteDownloadManager.applyGroup(modeName, context, groupName, cuteSuk);
                finish();
            }
        });

    }

    /**
     * Returns "Festival" for sukus beginning "gp_99_02", the PageManager sub page of secondType
     * for Cutie mode, otherwise null. Example: cuteSuk "gp_99_02x" gives "Festival" whatever the
     * mode. cuteSuk is non-null here because parseIntentData rejects null.
     */
    private String subPageName() {
        return cuteSuk.startsWith("gp_99_02") ? "Festival" : "Cutie".equalsIgnoreCase(modeName) ? PageManager.getInstance().getSubPageNameForType(secondType) : null;
    }

    /**
     * Success state for a single item, followed by recording the download and registering the new
     * effect.
     */
    private void showSingleApply(String downDataThumbPath) {
        progressBar.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
        successText.setText(R.string.successfully);
        successText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0, 0, 0);
        applyButton.setVisibility(View.VISIBLE);

        // Computed once and captured by the click handler and by the EffectInfo below.
        final String subPageName = subPageName();
        ConstUtils.click(applyButton, new Runnable() {
            @Override
            public void run() {
                CutieManager.getInstance(OffLineDialogActivity.this).applyDownloaded(cuteSuk, OffLineDialogActivity.this, modeName, subPageName);
                finish();
            }
        });
        // The item is reported to the server, then an EffectInfo is built from the fields set
        // during loading, with the current time and an incentive flag true when getIncentiveEffect
        // is 1.
        ServerApi.postContentRecord(Collections.singletonList(cuteSuk));
        EffectInfo effectInfo = new EffectInfo(
                null
                , downDataThumbPath, modeName, subPageName, thumbFilePath, dataFilePath, cuteSuk, md5Bean.getName(), false, null, System.currentTimeMillis(), md5Bean.getIncentiveEffect() == 1
        );
        // The new effect is pushed to store clients and handed to StoreManager as a one-item list.
        ZenlanixStoreService.notifyClient(effectInfo);
        StoreManager.downloadSuccess(Collections.singletonList(effectInfo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.getAnalytics().setCurrentScreen(this,"商店下载弹窗页",null);
    }

    /**
     * Used when the data file already passes canApply: shows success at once and, for the group
     * path, applies the group, otherwise applies the single item.
     */
    private void applyExisting() {
        LogUtils.d(TAG, "showPopWindow: mDataFilePath=" + dataFilePath + ", exist ");
        popWindowLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
        successText.setText(R.string.successfully);
        successText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0, 0, 0);
        applyButton.setVisibility(View.VISIBLE);
        final String subPageName = subPageName();
        ConstUtils.click(applyButton, new Runnable() {
            @Override
            public void run() {
                if (isFilterOrSticker) {
                    cuteDownloadManager.applyGroup(modeName, OffLineDialogActivity.this, groupName, cuteSuk);
                } else {
                    CutieManager.getInstance(OffLineDialogActivity.this).applyDownloaded(cuteSuk, OffLineDialogActivity.this, modeName, subPageName);
                }
                finish();
            }
        });
        try {
            // Finds the rows whose UriValue equals dataFilePath; the first is sent to store
            // clients and any others are deleted, leaving one row per data file.
            List<EffectInfo> infoList = AppContext.getEffectInfoDao().queryBuilder().where(
                    EffectInfoDao.Properties.UriValue.eq(dataFilePath)
            ).build().list();
            if (infoList != null && infoList.size() > 0) {
                EffectInfo effectInfo = infoList.get(0);
                LogUtils.d(TAG, "exist: mModeThumbPath=" + effectInfo.getTableThumbUri()
                        + "\nmModeName=" + effectInfo.getTableMode()
                        + "\nmDataThumbPath=" + effectInfo.getUriKey()
                        + "\nmDataFilePath=" + effectInfo.getUriValue() + "\nmCuteSuk=" + effectInfo.getGpSuk());
                ZenlanixStoreService.notifyClient(effectInfo);
                if (infoList.size() > 1) {
                    for (int i = 1; i < infoList.size(); i++) {
                        EffectInfo delInfo = infoList.get(i);
                        AppContext.getEffectInfoDao().delete(delInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Database errors are only logged; the success view and apply button stay in place.
            Log.e(TAG, "exist: ", e);
        }

    }

    /**
     * Takes the id of the first cute info as cuteSuk; a null info or empty array finishes the
     * activity and returns false.
     */
    private boolean parseIntentData(CuteGroupInfo cuteGroupInfo) {
        boolean parseSuccess = false;

        if (cuteGroupInfo == null || cuteGroupInfo.getCuteInfos() == null || cuteGroupInfo.getCuteInfos().length == 0) {
            finish();
        } else {
            cuteSuk = cuteGroupInfo.getCuteInfos()[0].getId();

            modeName = cuteGroupInfo.getMode(); //Filter Sticker
            LogUtils.d(TAG, "getIntentData: mCuteSuk=" + cuteSuk + ",mModeName=" + modeName);
            // "Lovely" is treated as "Cutie" so subPageName and the apply calls see one mode name.
            if ("Lovely".equalsIgnoreCase(modeName)) {
                modeName = "Cutie";
            }

            // Group handling only for Filter or Sticker items whose suk does not start with
            // "gp_99_". Example: mode "Sticker", suk "gp_99_05" takes the single path.
            isFilterOrSticker = ("Filter".equalsIgnoreCase(modeName) || "Sticker".equalsIgnoreCase(modeName)) && cuteSuk != null && !cuteSuk.startsWith("gp_99_");
            parseSuccess = cuteSuk != null;
        }

        return parseSuccess;
    }

    private void loadCuteInfo(CuteGroupInfo cuteGroupInfo) {
        // Parsing failure also shows the failure view, even though parseIntentData may already
        // have called finish.
        if (!parseIntentData(cuteGroupInfo)) {
            showDownloadFailed();
            return;
        }

        if (isFilterOrSticker) {
            // Request runs on the IO scheduler and its callbacks on the main thread; the
            // subscription is kept in disposables2.
            requestGroupInfo(cuteSuk).subscribe(new Observer<MD5GroupBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables2.add(d);
                }

                @Override
                public void onNext(MD5GroupBean md5GroupBean) {
                    onGroupLoaded(md5GroupBean);
                }

                @Override
                public void onError(Throwable e) {
                    showDownloadFailed();
                }

                @Override
                public void onComplete() {

                }

                // Picks from the group the bean whose getGpsku equals cuteSuk and fills the shared
                // fields from it.
                public void onGroupLoaded(MD5GroupBean md5GroupBean) {
                    progressLayout.setVisibility(View.GONE);
                    if (md5GroupBean != null) {
                        groupName = md5GroupBean.getGroupName();
                        final List<MD5Bean> dataList = md5GroupBean.getTbPhotos();
                        if (dataList == null || dataList.size() <= 0) {
                            Log.e(TAG, "mDataList null or size =0");
                            showDownloadFailed();
                            return;
                        }
                        for (MD5Bean md5Bean : dataList) {
                            if (md5Bean.getGpsku() != null && md5Bean.getGpsku().equals(cuteSuk)) {
                                OffLineDialogActivity.this.md5Bean = md5Bean;
                                break;
                            }
                        }
                        // Tests the field, which stays null when no bean in the list matches
                        // cuteSuk.
                        if (md5Bean == null) {
                            showDownloadFailed();
                            return;
                        }

                        md5FromServer = md5Bean.getDownloadMd5();
                        downUrl = md5Bean.getDownloadUrl();
                        final String thumbnailUrl = md5Bean.getThumbnailUrl();
                        // A missing MD5 or download URL ends the flow, since neither verification
                        // nor the file path could be built.
                        if (md5FromServer == null || downUrl == null) {
                            showDownloadFailed();
                            return;
                        }

                        titleText.setText(md5Bean.getName());
                        dataFilePath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(downUrl);
                        thumbFilePath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(thumbnailUrl);
                        secondType = md5Bean.getSecoudType();

                        String showpicUrl = md5Bean.getShowpicUrl();
                        // The group thumbnail URL is kept so downloadGroup can use it now or after
                        // a rewarded ad.
                        thumbUrl = md5GroupBean.getThumbnailUrl();
                        cuteDownloadManager.bindRecommendImg(OffLineDialogActivity.this, ivDownIcon, showpicUrl, R.drawable.default_486_486);

                        // Three outcomes: a file that passes canApply is applied directly, a
                        // non-incentive item downloads immediately, an incentive item first needs
                        // the rewarded-ad dialog.
                        boolean canApply = cuteDownloadManager.canApply(dataFilePath, md5FromServer);
                        boolean isIncentive = md5Bean.getIncentiveEffect() == 1; //激励效果

                        if (canApply) {
                            applyExisting();
                        } else if (!isIncentive) {
                            //直接下载
                            downloadGroup(OffLineDialogActivity.this, groupName, thumbUrl);
                        } else {
                            showDownPayDialog(showpicUrl, md5Bean.getName());

                        }
                    } else {
                        Log.e(TAG, "md5GroupBean is null");
                        showDownloadFailed();
                    }
                }


            });
        } else {
            requestSingleInfo(cuteSuk).subscribe(new Observer<MD5Bean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables2.add(d);
                }

                @Override
                public void onNext(MD5Bean md5Bean) {
                    onSingleLoaded(md5Bean);
                }

                @Override
                public void onError(Throwable e) {
                    showDownloadFailed();
                }

                @Override
                public void onComplete() {
                }

                // Same steps as onGroupLoaded, but the bean comes straight from the response and
                // the single-item download is used.
                public void onSingleLoaded(MD5Bean md5Bean) {
                    progressLayout.setVisibility(View.GONE);
                    if (md5Bean != null) {
                        OffLineDialogActivity.this.md5Bean = md5Bean;
                        md5FromServer = OffLineDialogActivity.this.md5Bean.getDownloadMd5();
                        downUrl = OffLineDialogActivity.this.md5Bean.getDownloadUrl();
                        final String thumbnailUrl = OffLineDialogActivity.this.md5Bean.getThumbnailUrl();
                        if (md5FromServer == null || downUrl == null) {
                            showDownloadFailed();
                            return;
                        }
                        titleText.setText(OffLineDialogActivity.this.md5Bean.getName());
                        dataFilePath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(downUrl);
                        thumbFilePath = ConstUtils.SAVED_PATH + ConstUtils.getFileName(thumbnailUrl);
                        secondType = OffLineDialogActivity.this.md5Bean.getSecoudType();

                        String showpicUrl = OffLineDialogActivity.this.md5Bean.getShowpicUrl();
                        cuteDownloadManager.bindRecommendImg(OffLineDialogActivity.this, ivDownIcon, showpicUrl, R.drawable.default_486_486);

                        boolean canApply = cuteDownloadManager.canApply(dataFilePath, md5FromServer);
                        boolean isIncentive = OffLineDialogActivity.this.md5Bean.getIncentiveEffect() == 1; //激励效果

                        if (canApply) {
                            applyExisting();
                        } else if (!isIncentive) {
                            //直接下载
                            downloadSingle();
                        } else {
                            showDownPayDialog(showpicUrl, OffLineDialogActivity.this.md5Bean.getName());
                        }


                    } else {
                        showDownloadFailed();

                    }
                }
            });
        }
    }

    /**
     * Decides whether dismissing the pay dialog shows the failure view; only a granted reward
     * clears it.
     */
    private boolean showFailOnDismiss = true;

    /**
     * Offers a rewarded ad before an incentive item may be downloaded; cancelling closes the
     * activity.
     */
    private void showDownPayDialog(String showpicUrl, final String name) {
        View downPayPop = LayoutInflater.from(this).inflate(R.layout.download_pay_dialog, null);
        final AlertDialog dialog =
                new AlertDialog.Builder(this).setCancelable(false).setView(downPayPop).create();
        ImageView ivCutePic = downPayPop.findViewById(R.id.cuteShowPic);
        ConstUtils.bindImageView(this, ivCutePic, showpicUrl, R.drawable.default_486_486);
        TextView tvName = downPayPop.findViewById(R.id.cuteName);
        tvName.setText(name);

        View btnWatchAd = downPayPop.findViewById(R.id.btnWatchAd);
        btnWatchAd.setTag(dialog);
        View btnCancel = downPayPop.findViewById(R.id.btnCancel);
        final View progressLayout = downPayPop.findViewById(R.id.progressLayout);
        //拦截激励视频加载时的手势操作
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ConstUtils.click(btnWatchAd, new Runnable() {
            @Override
            public void run() {
                // Network is rechecked on each tap; without it only a toast appears and the dialog
                // stays open.
                if (!ConstUtils.isNetworkConnected(OffLineDialogActivity.this)) {
                    ToastHelper.getInstance(OffLineDialogActivity.this).showToast(OffLineDialogActivity.this, R.string.network_unavailable);
                    return;
                }
                AdManager.getInstance().showReward(OffLineDialogActivity.this, "VSDFF", new CutieManager.PayDownCallback() {
                    @Override
                    public void onRewarded() {
                        LogUtils.d(TAG, "onRewarded: ");
                        // Cleared before dismiss so the dismiss listener does not switch to the
                        // failure view; the download then takes the same branch loadCuteInfo would
                        // have used.
                        showFailOnDismiss = false;
                        dialog.dismiss();
                        if (isFilterOrSticker) {
                            downloadGroup(OffLineDialogActivity.this, groupName, thumbUrl);
                        } else {
                            downloadSingle();
                        }
                    }

                    @Override
                    public void onRetryFailed() {
                        LogUtils.e(TAG, "onRetryFailed: ");
                        // A failed retry leaves the dialog open and keeps failure-on-dismiss
                        // enabled.
                        showFailOnDismiss = true;
                    }

                    @Override
                    public void hideShowLoadingProgress(boolean isShow) {
                        progressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        ConstUtils.click(btnCancel, new Runnable() {
            @Override
            public void run() {
                // Cancel dismisses, which with the flag still true shows the failure state, then
                // finishes with a fade-out.
                dialog.dismiss();
                finish();
                overridePendingTransition(0, R.anim.fade_out);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The reward callback for slot "VSDFF" is removed on every dismissal.
                AdManager.getInstance().removeModelCallback("VSDFF");
                if (showFailOnDismiss) {
                    showDownloadFailed();
                }
            }
        });
        dialog.show();
        // Sizing is applied after show. Width is the smaller of screen width minus 30 dp on each
        // side and 298 dp. Example at density 1 on a 360 px screen: 300 vs 298 gives 298, and the
        // picture height is set to the same value so it is square.
        Window w = dialog.getWindow();
        if (w != null) {
            int w1 = ConstUtils.getScreenWidth(this) - ConstUtils.dp2px(this, 30) * 2;
            int w2 = ConstUtils.dp2px(this, 298);
            LogUtils.d(TAG, "showDownPayPop: w1=" + w1 + ",w2=" + (w2));
            int desiredW = (w1 < w2 ? w1 : w2);
            w.setLayout(desiredW, WindowManager.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams layoutParams = ivCutePic.getLayoutParams();
            layoutParams.height = desiredW;
            w.setBackgroundDrawableResource(R.drawable.down_bg);
        }
    }


    /**
     * Puts the popup into the failure state; reached from every load, parse, download and
     * dismissal failure.
     */
    private void showDownloadFailed() {
        progressLayout.setVisibility(View.GONE);
        popWindowLayout.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (successText != null && applyButton != null) {
            successText.setVisibility(View.VISIBLE);
            successText.setText(R.string.download_fail);
            successText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            applyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Performs the blocking group request on the IO scheduler; a null result from the server call
     * becomes an error in RxJava and reaches onError.
     */
    private Observable<MD5GroupBean> requestGroupInfo(final String gpSuk) {
        return Observable.just(gpSuk).map(new Function<String, MD5GroupBean>() {
            @Override
            public MD5GroupBean apply(String s) {
                return ServerApi.requestMD5GroupSync(gpSuk);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as requestGroupInfo for a single item.
     */
    private Observable<MD5Bean> requestSingleInfo(final String gpSuk) {
        return Observable.just(gpSuk).map(new Function<String, MD5Bean>() {
            @Override
            public MD5Bean apply(String s) {
                return ServerApi.requestMD5SingleSync(gpSuk);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop: ");
    }

    /**
     * Cancels all downloads of the DownloadManager singleton, disposes the request subscriptions
     * and stops the ad timer if it is still running.
     */
    private void releaseResources() {
        DownloadManager.getInstance().cancelAll();
        disposables2.dispose();
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_down_back) {
            LogUtils.d(TAG, "onViewClicked: iv_down_back");
            finish();
        }
    }

    /**
     * Log tag used by every log call here and exposed through getTag.
     */
    private static final String TAG = "OffLineDialogActivity";

    static String getTag() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy: ");
        // Resources are released after the base class's onDestroy, so downloads stop once the
        // screen is gone.
        releaseResources();

    }
}
