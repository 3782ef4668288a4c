/*
 * Runs the download dialog for one cute effect: it fetches the effect's server metadata, then does
 * one of three things. If a matching file is already on disk it shows success, if the effect is
 * free it downloads it, and if it is an incentive effect it first asks for a rewarded ad. show
 * calls showDialog, which starts the native-ad poll and fetchMd5Info. fetchMd5Info sends a single
 * or a group request depending on bindGroupInfo. Its callbacks fill the shared fields (md5Bean,
 * URLs, file paths) that downloadEffect, downloadGroupContent and the success methods later read,
 * so those methods only work after a response has arrived. Verified downloads become EffectInfo
 * records that go to the store service and StoreManager. Dismissing the main dialog cancels
 * downloads and pending requests.
 */
package com.zenlanix.cameraplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanix.camera.store.ZenlanixStoreService;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.Utils.ToastHelper;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.Utils.download.DownLoadObserver;
import com.zenlanix.cameraplus.Utils.download.DownloadInfo;
import com.zenlanix.cameraplus.Utils.download.DownloadManager;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.zenlanix.cameraplus.bean.MD5Bean;
import com.zenlanix.cameraplus.bean.MD5GroupBean;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.database.EffectInfoDao;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One popup instance is reachable at a time through the weak-reference singleton below. It is its
 * own click listener so that the back icon can close the dialog.
 */
public class CuteDownloadPopup implements View.OnClickListener {

    private static final String TAG = "CuteDownloadPopup";
    /**
     * Set by show. In showApplyButton it decides whether the apply button opens the edit activity
     * with extras or applies the group through cutieManager.
     */
    private boolean fromEdit;
    /**
     * The main dialog, null until the first showDialog. Its dismiss listener is the single place
     * where downloads and subscriptions are torn down.
     */
    private AlertDialog dialog;

    private View progressLayout;
    private View popWindowLayout;
    private ImageView downIcon;
    private TextView titleText;
    private TextView successText;
    private TextView applyText;
    private ProgressBar progressBar;
    private ViewGroup adContainer;
    private String thumbnailFilePath; //缓存缩略图文件路径
    private String downloadFilePath;  //缓存下载文件路径
    private String thumbPath; //静态缩略图路径
    /**
     * The content URL from the metadata response. downloadFilePath is built from its file name
     * under ConstUtils.SAVED_PATH, and that path is what MD5 checks and database lookups use.
     */
    private String downloadUrl;
    private String thumbnailUrl;
    private String secondType;
    private String md5FromServer; //服务器返回的md5
    /**
     * Shared URL list. downloadEffect clears it and puts the thumbnail before the content URL.
     * downloadGroupContent only appends to it, skipping URLs already present.
     */
    private ArrayList<String> downloadUrls = new ArrayList<>();
    /**
     * Subscription of the 300 ms native-ad poll. It is disposed on the first successful ad show or
     * in cancelDownloads.
     */
    private Disposable intervalDisposable;
    private CutieManager cutieManager;
    private CuteFaceInfo currentFaceInfo;
    /**
     * Metadata for the current effect: MD5, URLs, delay ratio, incentive flag and name. It is
     * assigned in the request callbacks and read by the download and success paths, so those paths
     * must not run before a response.
     */
    private MD5Bean md5Bean;
    /**
     * Holds the metadata request subscriptions so that cancelDownloads can drop any callbacks
     * still pending when the dialog closes.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private String effectId;
    /**
     * Computed in bindGroupInfo. It selects the group or single request in fetchMd5Info and picks
     * which download to resume after a rewarded ad.
     */
    private boolean isGroup;
    private CuteGroupInfoForShow groupInfo;
    private String pageName;
    private String subPage;
    /**
     * Only assigned in the group response. When non-null it is the first URL in the group download
     * list, and its file name names groupThumbFile.
     */
    private String groupThumbnailUrl;
    /**
     * Starts true. A rewarded ad sets it false before the pay dialog is dismissed, so the dismiss
     * listener does not show the failure state. onRetryFailed sets it back to true.
     */
    private boolean payPending = true;

    /**
     * A weak reference so the popup can be garbage-collected once nothing else holds it.
     * getInstance then builds a fresh one.
     */
    private static WeakReference<CuteDownloadPopup> instance;

    /**
     * Binds the views of the inflated layout. It must run before any method that touches these
     * fields, because showDownloadFailed and the success methods use them without null checks. The
     * recommend block is always hidden, and only the back icon is wired to onClick.
     */
    private void initViews(View view) {
        progressLayout = view.findViewById(R.id.progressLayout);
        popWindowLayout = view.findViewById(R.id.pop_window_layout);
        downIcon = view.findViewById(R.id.iv_down_icon);
        titleText = view.findViewById(R.id.tv_down_title);
        successText = view.findViewById(R.id.tv_successfully);
        applyText = view.findViewById(R.id.tv_apply);
        View recommendLayout = view.findViewById(R.id.recommend_layout);
        recommendLayout.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.progressbar_down);
        ImageView backView = view.findViewById(R.id.iv_down_back);
        adContainer = view.findViewById(R.id.fl_adplaceholder);
        backView.setOnClickListener(this);
    }

    /**
     * Double-checked creation: the second check inside the lock keeps two threads from each
     * creating a popup when the reference is empty or cleared.
     */
    public static CuteDownloadPopup getInstance() {
        if (instance == null || instance.get() == null) {
            synchronized (CuteDownloadPopup.class) {
                if (instance == null || instance.get() == null) {
                    instance = new WeakReference<>(new CuteDownloadPopup());
                }
            }
        }
        return instance.get();
    }

    /**
     * Returns without doing anything if the dialog is already showing, or if storage-write
     * permission is missing on API 23 and later. groupInfo and fromEdit are stored before
     * showDialog because fetchMd5Info and bindGroupInfo read them from the fields.
     */
    public synchronized void show(Activity activity, CuteGroupInfoForShow groupInfo, boolean fromEdit) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.groupInfo = groupInfo;
        this.fromEdit = fromEdit;
        showDialog(activity);
    }

    private void showDialog(Activity activity) {
        // Inflated with a null parent; the dialog supplies the container when the view is set.
        View inflate = LayoutInflater.from(activity).inflate(R.layout.online_down_dialog, null);
        // Not cancelable, so back-press and outside taps do not close it. It closes only through
        // the back icon, the apply button, the pay-dialog cancel button, the SD-card check or an
        // empty group.
        dialog = new AlertDialog.Builder(activity).setView(inflate).setCancelable(false).create();
        // On every dismissal, downloads and requests are cancelled, the next native ad for the
        // same slot is preloaded, and the string "done" is posted on the default EventBus for its
        // subscribers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CuteDownloadPopup.this.cancelDownloads();
                AdManager.getInstance().preloadNative(activity, "NSDXZZ"
                        , 2
                        , AdManager.getInstance().getParamByModel("NSDXZZ"));
                EventBus.getDefault().post("done");
            }
        });
        initViews(inflate);
        // The window size is applied after show(), because the dialog's window attributes are set
        // up when it is shown.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // The width is the smaller of the screen width minus two 30dp margins and 298dp. For
            // example, with w1=900 and w2=894 the window is 894 px wide.
            int w1 = ConstUtils.getScreenWidth(activity) - 2 * ConstUtils.dp2px(activity, 30);
            int w2 = ConstUtils.dp2px(activity, 298);
            LogUtils.d(TAG, "showDownPayPop: w1="+w1+",w2="+w2);
            window.setLayout(w1 < w2 ? w1 : w2, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // If there is no SD card, dismissing here runs the dismiss listener, so nothing further is
        // fetched and "done" is still posted.
        if (!ConstUtils.isSDCardExist()) {
            ToastHelper.getInstance(activity).showToast(activity, R.string.sdcard_eject);
            dialog.dismiss();
            return;
        }
        // The manager and database are prepared before fetchMd5Info, because its callbacks call
        // canApply and onFileExists queries the EffectInfo DAO.
        cutieManager = CutieManager.getInstance(activity);
        AppContext.initDatabase(activity);
        LogUtils.d(TAG, "onPermissionGranted: fromEdit="+fromEdit
                +",groupInfo="+groupInfo);
        // The ad poll and the metadata request run side by side; neither waits for the other.
        loadNativeAd(activity);
        fetchMd5Info(activity);
    }

    /**
     * Tries to show the native ad every 300 ms, the first try after 300 ms. Each try runs on the
     * main thread because it touches adContainer. Polling continues until an ad shows or the
     * dialog is dismissed.
     */
    private void loadNativeAd(Activity activity) {
        Observable.interval(300, 300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        intervalDisposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        boolean showSuccess = AdManager.getInstance().showNativeAd("NSDXZZ", adContainer, activity);
                        if (showSuccess) {
                            adContainer.setVisibility(View.VISIBLE);
                            // Disposing from inside onNext stops further ticks, so a shown ad is
                            // not replaced on the next tick.
                            intervalDisposable.dispose();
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
     * Single-effect download. It relies on thumbnailUrl, downloadUrl, downloadFilePath and md5Bean
     * already set by fetchMd5Info. It downloads the thumbnail and the content file, advances the
     * bar one step per file, and accepts the result only if the content file's MD5 matches the
     * server value.
     */
    private void downloadEffect(CuteFaceInfo faceInfo, Activity activity) {
        popWindowLayout.setVisibility(View.VISIBLE);
        if (faceInfo == null) {
            // A null face info goes straight to the failure view without any download.
            showDownloadFailed();
            return;
        }

        //生成静态缩略图
        thumbPath = ConstUtils.savePageThumb(activity, pageName, subPage, secondType);
        //下载该素材
        downloadUrls.clear();
        // Order matters: the thumbnail comes first and the content second. The progress math
        // counts completed files in arrival order.
        downloadUrls.add(thumbnailUrl);
        downloadUrls.add(downloadUrl);
        List<DownloadInfo> completed = new ArrayList<>();
        final int fileSize = downloadUrls.size();
        // 进度是阶跃函数,每下载完毕1个文件,进度额外加5
        progressBar.setMax(CutieManager.PROGRESS_MULTI * fileSize);
        final long mCurrentUs = System.currentTimeMillis();

        //延时比例
        float delay = md5Bean.getTimeDelayRatio() > 0 ? md5Bean.getTimeDelayRatio() : 1;
        DownloadManager.getInstance().download(downloadUrls.toArray(new String[fileSize]),
                true, delay,
                new DownLoadObserver() {

                    @Override
                    public void onSubscribe(Disposable subscription) {
                        super.onSubscribe(subscription);
                    }

                    @Override
                    public void onNext(DownloadInfo value) {
                        super.onNext(value);
                        // The file fraction is progress over total. For example, with one file
                        // completed and the second at 40%, the bar shows (1 + 0.4) ×
                        // PROGRESS_MULTI.
                        float percent = (float) value.getProgress() / value.getTotal();
                        int finalProgress;
                        // When an event repeats the URL of the last completed file, the bar is
                        // pinned to completed.size() × PROGRESS_MULTI, so the finished file's
                        // percent is not counted twice.
                        if (completed.size() > 0 && completed.get(
                                completed.size() - 1).getUrl().equals(
                                value.getUrl())) {
                            finalProgress = completed.size() * CutieManager.PROGRESS_MULTI;
                        } else {
                            finalProgress = (int) ((completed.size() + percent) * CutieManager.PROGRESS_MULTI);
                        }
                        progressBar.setProgress(finalProgress);
                        // A file is added to completed once, when its progress reaches its total.
                        // The contains check uses DownloadInfo equality to skip repeated final
                        // events.
                        if (value.getProgress() == value.getTotal()
                                && !completed.contains(value)) {
                            completed.add(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.d(TAG, "onError: " + e.getMessage());
                        showDownloadFailed();
                    }

                    @Override
                    public void onComplete() {
                        // Elapsed time since the download started is only logged.
                        long mUseDs = System.currentTimeMillis() - mCurrentUs;
                        LogUtils.d(TAG, "onComplete: cost time=" + mUseDs);
                        // Only the content file is checked on completion; the thumbnail is not
                        // verified. A null MD5 or one that differs from the server value deletes
                        // the file and shows the failure state.
                        File fileOut = new File(downloadFilePath);
                        // MD5校验成功才显示应用按钮
                        if (fileOut.exists()) {
                            String md5FromFile = ConstUtils.getMd5ByFile(fileOut);
                            LogUtils.d(TAG, "onComplete: md5FromFile=" + md5FromFile);
                            if (md5FromFile != null) {
                                if (md5FromFile.equals(md5FromServer)) {
                                    onDownloadSuccess(activity);
                                    return;
                                }
                            }
                            fileOut.delete();
                            showDownloadFailed();
                        }
                    }
                });
    }

    /**
     * Switches the dialog to the success state and wires the apply button. It then posts the
     * effect id as a content record, builds a single EffectInfo from the current fields and
     * md5Bean, and passes it to the store service and to StoreManager.
     */
    private void onDownloadSuccess(Activity activity) {
        progressBar.setVisibility(View.GONE); //滚动条隐藏
        successText.setVisibility(View.VISIBLE); //下载成功提示
        successText.setText(R.string.successfully);
        successText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0,
                0, 0);
        applyText.setVisibility(View.VISIBLE); //应用按钮
        ConstUtils.click(applyText, new Runnable() {
            @Override
            public void run() {
                String model = currentFaceInfo.getPageName();
                // This branch reads the static MainActivity.fromEdit, not this popup's field. A
                // Filter outside edit mode only closes the dialog. A Filter in edit mode, or any
                // Sticker, is applied through cutieManager first. Other page names only close the
                // dialog.
                if ("Filter".equalsIgnoreCase(model) && !MainActivity.fromEdit) {
                    dialog.dismiss();
                } else {
                    if ("Filter".equalsIgnoreCase(model) || "Sticker".equalsIgnoreCase(model)) {
                        cutieManager.applyDownloaded(effectId, activity, model, currentFaceInfo.getSubPage());
                    }
                    dialog.dismiss();
                }
            }
        });

        List<String> effectIds = Collections.singletonList(effectId);
        ServerApi.postContentRecord(effectIds);

        // An incentive value of exactly 1 marks the record as an incentive effect; any other value
        // does not.
        boolean isIncentive = md5Bean.getIncentiveEffect() == 1;
        // The static page thumbnail from downloadEffect goes in second position. The flag and the
        // argument after the name are false and null here, whereas saveEffectsAndNotify passes
        // true and the group thumbnail file for group members.
        EffectInfo effectInfo = new EffectInfo(null, thumbPath, pageName, subPage, thumbnailFilePath,
                downloadFilePath, effectId, md5Bean.getName(), false, null, System.currentTimeMillis(),
                isIncentive);
        LogUtils.d(TAG, "downSingleSuccess: effectInfo=" + effectInfo);
        ZenlanixStoreService.notifyClient(effectInfo);
        StoreManager.downloadSuccess(Collections.singletonList(effectInfo));
        LogUtils.d(TAG, "downSingleSuccess: end");
    }

    /**
     * Used when canApply reports the content file already present. It shows the success state
     * without downloading and re-announces the stored EffectInfo whose file path equals
     * downloadFilePath. Only the first matching row is kept; any further duplicate rows are
     * deleted.
     */
    private void onFileExists() {
        LogUtils.d(TAG, "fileExistSuccess");
        popWindowLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE); //滚动条隐藏
        successText.setVisibility(View.VISIBLE); //下载成功提示
        successText.setText(R.string.successfully);
        successText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0,
                0, 0);
        applyText.setVisibility(View.VISIBLE); //应用按钮
        try {
            List<EffectInfo> effectInfos = AppContext.getEffectInfoDao().queryBuilder()
                    .where(EffectInfoDao.Properties.UriValue.eq(downloadFilePath))
                    .build().list();
            // If no row matches, nothing is announced and only the success UI remains.
            if (effectInfos != null && effectInfos.size() > 0) {
                EffectInfo effectInfo = effectInfos.get(0);
                LogUtils.d(TAG, "exist: mModeThumbPath="+effectInfo.getTableThumbUri()
                        +"\nmModeName="+effectInfo.getTableMode()
                        +"\nmDataThumbPath="+effectInfo.getUriKey()
                        +"\nmDataFilePath="+effectInfo.getUriValue()
                        +"\nmInfoGpSuk="+effectInfo.getGpSuk()
                        );
                ZenlanixStoreService.notifyClient(effectInfo);
                //清除多余记录
                if (effectInfos.size() > 1) {
                    for (int i = 1; i < effectInfos.size(); i++) {
                        EffectInfo info = effectInfos.get(i);
                        AppContext.getEffectInfoDao().delete(info);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exist: ", e);
        }
    }

    /**
     * Returns false and dismisses the dialog when there is no group or the group has no faces.
     * Only the first face is used. It is treated as a group request when the page is Filter or
     * Sticker and its id does not start with "gp_99_". For example, a Sticker with id "gp_12" is a
     * group request, while "gp_99_5" or a non-Filter page is a single request. A null id returns
     * false without dismissing.
     */
    private boolean bindGroupInfo(CuteGroupInfoForShow groupInfo) {
        if (groupInfo == null || groupInfo.getCuteFaceList() == null || groupInfo.getCuteFaceList().size() == 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return false;
        }
        List<CuteFaceInfo> cuteFaceList = groupInfo.getCuteFaceList();
        this.pageName = groupInfo.getPageName();
        this.subPage = groupInfo.getSubPage();
        this.currentFaceInfo = cuteFaceList.get(0);
        effectId = currentFaceInfo.getId();
        titleText.setText(currentFaceInfo.getName());
        isGroup = ("Filter".equalsIgnoreCase(pageName)
                || "Sticker".equalsIgnoreCase(pageName))
                && effectId != null && !effectId.startsWith("gp_99_");
        return effectId != null;
    }

    /**
     * Picks the group or single metadata request from isGroup. Every response path ends in one of
     * four outcomes: the failure state, onFileExists, a direct download, or the pay dialog.
     */
    private void fetchMd5Info(Activity activity) {
        if (!bindGroupInfo(groupInfo)) {
            showDownloadFailed();
            return;
        }
        if (isGroup) {
            requestGroupMd5(effectId)
                .subscribe(new Observer<MD5GroupBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(MD5GroupBean md5GroupBean) {
                        // The loading layout is hidden on any response, before the result is
                        // checked.
                        progressLayout.setVisibility(View.GONE);
                        if (md5GroupBean != null) {
                            List<MD5Bean> dataList = md5GroupBean.getTbPhotos();
                            //查找匹配的素材数据
                            if (dataList != null && dataList.size() > 0) {
                                md5Bean = null;
                                for (MD5Bean temp : dataList) {
                                    String gpsku = temp.getGpsku();
                                    // The matching entry is chosen by gpsku equal to the effect
                                    // id. md5Bean is cleared first, so the null check below
                                    // passes only on a new match.
                                    if (gpsku != null && gpsku.equals(effectId)) {
                                        md5Bean = temp;
                                        break;
                                    }
                                }
                                if (md5Bean != null) {
                                    md5FromServer = md5Bean.getDownloadMd5();
                                    downloadUrl = md5Bean.getDownloadUrl();

                                    LogUtils.d(TAG, "onNext: mMD5FromServer="+ md5FromServer
                                            +",mDownloadUrl="+ downloadUrl);

                                    if (md5FromServer == null || downloadUrl == null) {
                                        showDownloadFailed();
                                        return;
                                    }

                                    //绑定推荐图
                                    String showPicUrl = md5Bean.getShowpicUrl();
                                    // The group thumbnail URL comes from the group response, while
                                    // the thumbnail and content URLs come from the matched member.
                                    groupThumbnailUrl = md5GroupBean.getThumbnailUrl();
                                    cutieManager.bindRecommendImg(activity, downIcon, showPicUrl,
                                            R.drawable.default_486_486);
                                    thumbnailUrl = md5Bean.getThumbnailUrl();
                                    thumbnailFilePath = ConstUtils.SAVED_PATH+ConstUtils.getFileName(thumbnailUrl);
                                    downloadFilePath = ConstUtils.SAVED_PATH+ConstUtils.getFileName(downloadUrl);
                                    secondType = md5Bean.getSecoudType();
                                    // Branch order: an existing file that passes canApply shows
                                    // success first. Otherwise a non-incentive effect downloads at
                                    // once, and an incentive effect (value 1) waits for the
                                    // rewarded ad.
                                    boolean fileExists = cutieManager.canApply(downloadFilePath, md5FromServer);

                                    int incentiveCute = md5Bean.getIncentiveEffect();
                                    boolean isIncentive = incentiveCute == 1;
                                    if (fileExists) {
                                        //已下载过且校验一致,直接显示成功
                                        onFileExists();
                                    } else if (!isIncentive) {
                                        downloadGroupContent(activity);
                                    } else {
                                        //弹出付费对话框
                                        showPayDialog(md5Bean.getShowpicUrl(), md5Bean.getName(), activity);
                                    }
                                } else {
                                    showDownloadFailed();
                                }
                            } else {
                                LogUtils.e(TAG, "mDataList null or size=0");
                                showDownloadFailed();
                            }
                        } else {
                            LogUtils.e(TAG, "md5GroupBean is null");
                            showDownloadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showDownloadFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        } else {
            requestSingleMd5(effectId)
                .subscribe(new Observer<MD5Bean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(MD5Bean md5Bean) {
                        progressLayout.setVisibility(View.GONE);
                        if (md5Bean != null) {
                            // The outer field is assigned explicitly because the callback
                            // parameter has the same name and shadows it.
                            CuteDownloadPopup.this.md5Bean = md5Bean;
                            md5FromServer = CuteDownloadPopup.this.md5Bean.getDownloadMd5();
                            downloadUrl = CuteDownloadPopup.this.md5Bean.getDownloadUrl();
                            LogUtils.d(TAG, "onNext: mMD5FromServer="+ md5FromServer
                                    +",mDownloadUrl="+ downloadUrl);
                            if (md5FromServer == null || downloadUrl == null) {
                                showDownloadFailed();
                                return;
                            }
                            //绑定推荐图
                            String showPicUrl = CuteDownloadPopup.this.md5Bean.getShowpicUrl();
                            cutieManager.bindRecommendImg(activity, downIcon, showPicUrl,
                                    R.drawable.default_486_486);
                            thumbnailUrl = CuteDownloadPopup.this.md5Bean.getThumbnailUrl();
                            thumbnailFilePath = ConstUtils.SAVED_PATH+ConstUtils.getFileName(thumbnailUrl);
                            downloadFilePath = ConstUtils.SAVED_PATH+ConstUtils.getFileName(downloadUrl);
                            secondType = CuteDownloadPopup.this.md5Bean.getSecoudType();
                            boolean fileExists = cutieManager.canApply(downloadFilePath, md5FromServer);

                            // The parameter and the field refer to the same object here, so the
                            // incentive flag matches the stored bean.
                            int incentiveCute = md5Bean.getIncentiveEffect();
                            boolean isIncentive = incentiveCute == 1;
                            if (fileExists) {
                                //已下载过且校验一致,直接显示成功
                                onFileExists();
                            } else if (!isIncentive) {
                                downloadEffect(currentFaceInfo, activity);
                            } else {
                                //弹出付费对话框
                                showPayDialog(CuteDownloadPopup.this.md5Bean.getShowpicUrl(), CuteDownloadPopup.this.md5Bean.getName(), activity);
                            }
                        } else {
                            showDownloadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showDownloadFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        }
    }

    /**
     * Opens a second, non-cancelable dialog over the main one. Watching the rewarded ad resumes
     * the matching download. Cancel closes both dialogs. Any dismissal with payPending still true
     * puts the main dialog into the failure state.
     */
    private void showPayDialog(String picUrl, String name, Activity activity) {
        View button = LayoutInflater.from(activity).inflate(
                R.layout.download_pay_dialog, null);
        AlertDialog payDialog = new AlertDialog.Builder(activity)
                .setCancelable(false).setView(button).create();
        ImageView coverImage = button.findViewById(R.id.cuteShowPic);
        ConstUtils.bindImageView(activity, coverImage, picUrl,
                R.drawable.default_486_486);
        TextView nameText = button.findViewById(R.id.cuteName);
        nameText.setText(name);
        View btnAdd = button.findViewById(R.id.btnWatchAd);
        btnAdd.setTag(payDialog);
        View mBtnCancel = button.findViewById(R.id.btnCancel);
        // 加载时拦截触摸事件
        final View progressLayout = button.findViewById(R.id.progressLayout);
        // The overlay consumes every touch while it is visible, so the buttons underneath cannot
        // be pressed while the ad is loading.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ConstUtils.click(btnAdd, new Runnable() {
            @Override
            public void run() {
                // Without a network connection, only a toast is shown and the pay dialog stays
                // open.
                if (!ConstUtils.isNetworkConnected(activity)) {
                    ToastHelper.getInstance(activity).showToast(activity, R.string.network_unavailable);
                    return;
                }
                AdManager.getInstance().showReward(activity, "VSDFF", new CutieManager.PayDownCallback() {
                    @Override
                    public void onRewarded() {
                        LogUtils.d(TAG, "onRewarded: ");
                        // payPending is cleared before the dismiss, so the dismiss listener sees
                        // false and does not show the failure state.
                        payPending = false;
                        payDialog.dismiss();
                        // isGroup still holds the value from bindGroupInfo, so the same download
                        // path as a free effect is taken.
                        if (isGroup) {
                            downloadGroupContent(activity);
                        } else {
                            downloadEffect(currentFaceInfo, activity);
                        }
                    }

                    @Override
                    public void onRetryFailed() {
                        LogUtils.e(TAG, "onRetryFailed: ");
                        payPending = true;
                    }

                    @Override
                    public void hideShowLoadingProgress(boolean visible) {
                        // The ad manager drives the loading overlay through this callback.
                        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        ConstUtils.click(mBtnCancel, new Runnable() {
            @Override
            public void run() {
                // Dismissing the pay dialog first, with payPending true, shows the failure state.
                // Dismissing the main dialog then cancels any pending work.
                payDialog.dismiss();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The reward callback for this ad slot is removed on every dismissal, whether
                // after a reward or after cancel.
                AdManager.getInstance().removeModelCallback("VSDFF");
                if (payPending) {
                    showDownloadFailed();
                }
            }
        });
        payDialog.show();
        Window window = payDialog.getWindow();
        if (window != null) {
            int w1 = ConstUtils.getScreenWidth(activity) - 2 * ConstUtils.dp2px(activity, 30);
            int w2 = ConstUtils.dp2px(activity, 298);
            LogUtils.d(TAG, "showDownPayPop: w1="+w1+",w2="+w2);
            w1 = w1 < w2 ? w1 : w2;
            window.setLayout(w1,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            // The cover height equals the dialog width, which makes the cover square. For example,
            // a 894 px wide window gives a 894 px tall image.
            coverImage.getLayoutParams().height = w1;
            window.setBackgroundDrawableResource(R.drawable.down_bg);
        }
    }

    /**
     * The failure state hides progress, shows the failure text without an icon, hides apply, and
     * reveals the popup layout. progressLayout and popWindowLayout are used without null checks,
     * so initViews must have run first.
     */
    private void showDownloadFailed() {
        progressLayout.setVisibility(View.GONE);
        if (progressBar != null) { //滚动条隐藏
            progressBar.setVisibility(View.GONE);
        }
        if (successText != null && applyText != null) {
            successText.setVisibility(View.VISIBLE); //下载失败原因显示
            successText.setText(R.string.download_fail);
            successText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            applyText.setVisibility(View.GONE);
        }
        popWindowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the blocking server call on an I/O thread and delivers the result on the main thread.
     * Under RxJava 2, a null result from the map turns into an error, so it arrives in onError
     * rather than as a null in onNext.
     */
    private Observable<MD5Bean> requestSingleMd5(final String effectId) {
        return Observable.just(effectId)
                .map(new Function<String, MD5Bean>() {
                    @Override
                    public MD5Bean apply(String s) {
                        return ServerApi.requestMD5SingleSync(effectId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same threading and null behaviour as requestSingleMd5, but for the group metadata response.
     */
    private Observable<MD5GroupBean> requestGroupMd5(final String effectId) {
        return Observable.just(effectId)
                .map(new Function<String, MD5GroupBean>() {
                    @Override
                    public MD5GroupBean apply(String s) {
                        return ServerApi.requestMD5GroupSync(effectId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls cancelAll on the shared DownloadManager and clears the request subscriptions. clear()
     * disposes them but leaves the container usable for a later show. The ad poll is stopped if it
     * is still running.
     */
    private void cancelDownloads() {
        DownloadManager.getInstance().cancelAll();
        disposables.clear();
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
    }

    /**
     * Only the back icon is registered with this listener; it closes the dialog, which triggers
     * the teardown in the dismiss listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_down_back) {
            LogUtils.d(TAG, "onViewClicked: iv_down_back");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Group download for the matched member. The URL list holds the group thumbnail if it is
     * known, the member thumbnail, and the content file unless a copy with a matching MD5 already
     * exists. The bar runs from 0 to 100 over all files. Each content file is MD5-checked into
     * success or errors, and the verified members are recorded at the end.
     */
    private void downloadGroupContent(final Context context) {
        popWindowLayout.setVisibility(View.VISIBLE);
        final String groupPage = groupInfo.getPageName();
        final String groupSubPage = groupInfo.getSubPage();
        final String groupTableName = ConstUtils.getFileName(groupThumbnailUrl);
        final String groupThumbFile = new File(ConstUtils.SAVED_PATH, groupTableName).getAbsolutePath();
        final Map<String, MD5Bean> urlBeanMap = new HashMap<>();
        final List<MD5Bean> errors = new ArrayList<>();
        final List<MD5Bean> success = new ArrayList<>();
        // The bar uses a fixed scale of 0 to 100, unlike the single path, which scales by file
        // count.
        int fileSize = 100;
        progressBar.setMax(fileSize);
        float timeDelayRatio = md5Bean.getTimeDelayRatio();
        final float delay = timeDelayRatio > 0 ? timeDelayRatio : 1;
        Observable.just(md5Bean)
            .map(new Function<MD5Bean, String[]>() {
                @Override
                public String[] apply(MD5Bean MD5Bean) {
                    String thumbnailUrl = MD5Bean.getThumbnailUrl();
                    String downloadUrl = MD5Bean.getDownloadUrl();
                    String fileFullName = ConstUtils.getFileName(downloadUrl);
                    File output = new File(ConstUtils.SAVED_PATH, fileFullName);
                    String mD5InServer = MD5Bean.getDownloadMd5();
                    List<String> downloadList = new ArrayList<>();
                    if (groupThumbnailUrl != null) {
                        LogUtils.d(TAG, "apply: sContentMap is empty add group thumb url");
                        downloadList.add(groupThumbnailUrl);
                    }
                    downloadList.add(thumbnailUrl);
                    // A file whose MD5 already matches is neither downloaded again nor put into
                    // urlBeanMap, so onNext never checks or records it. A mismatched file is
                    // deleted and fetched again.
                    if (output.exists()) {
                        String md5FromFile = ConstUtils.getMd5ByFile(output);
                        if (md5FromFile != null && md5FromFile.equals(mD5InServer)) {
                            LogUtils.e(TAG, "download: exist url=" + downloadUrl + ", MD5 matched");
                        } else {
                            boolean delete = output.delete();
                            LogUtils.e(TAG, "download: exist url=" + downloadUrl + ",MD5 wrong delete=" + delete);
                            downloadList.add(downloadUrl);
                            urlBeanMap.put(downloadUrl, MD5Bean);
                        }
                    } else {
                        downloadList.add(downloadUrl);
                        urlBeanMap.put(downloadUrl, MD5Bean);
                    }
                    return downloadList.toArray(new String[0]);
                }
            })
            .filter(new Predicate<String[]>() {
                @Override
                public boolean test(String[] strings) {
                    if (strings == null) {
                        return false;
                    }
                    for (String string : strings) {
                        if (string != null) {
                            return true;
                        }
                    }
                    return false;
                }
            })
            .flatMap(new Function<String[], ObservableSource<DownloadInfo>>() {
                @Override
                public ObservableSource<DownloadInfo> apply(String[] thumbAndDownload) {
                    // URLs are appended to the shared downloadUrls without clearing it, skipping
                    // any already present, and the whole list is downloaded.
                    for (String url : thumbAndDownload) {
                        if (!downloadUrls.contains(url)) {
                            downloadUrls.add(url);
                        }
                    }
                    return DownloadManager.getInstance().getDownloadObv(downloadUrls.toArray(new String[0]), true, delay, 1, 0);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<DownloadInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    LogUtils.d(TAG, "onSubscribe: ");
                }

                @Override
                public void onNext(DownloadInfo value) {
                    float percent = (float) value.getProgress() / value.getTotal();
                    int index = value.getUrlIndex();
                    // The overall percent combines the finished-file index with the current file's
                    // fraction. For example, with 3 files, index 1 and a fraction of 0.5, the bar
                    // shows 1.5 × 100 / 3 = 50.
                    int finalProgress = (int) ((index + percent) * 100 / value.getDownloadCnt());
                    LogUtils.d(TAG, "onNext: percent="+percent+",index="+index
                            +",size="+downloadUrls.size()
                            +",finalProgress="+finalProgress);
                    progressBar.setProgress(finalProgress);
                    if (value.getProgress() == value.getTotal()) {
                        String url = value.getUrl();
                        LogUtils.d(TAG, "a file downloaded: file url="+url);
                        //下载完毕程序
                        if (urlBeanMap.containsKey(url)) {
                            MD5Bean md5Bean = urlBeanMap.get(url);
                            LogUtils.d(TAG, "onNext: downloaded cute content="+md5Bean);
                            // A member already classified is skipped, so repeated final events
                            // cannot move it between success and errors.
                            if (success.contains(md5Bean) || errors.contains(md5Bean)) return;
                            String fileName = ConstUtils.getFileName(url);
                            File output = new File(ConstUtils.SAVED_PATH, fileName);
                            String serverMD5 = md5Bean.getDownloadMd5();
                            String fileMD5 = ConstUtils.getMd5ByFile(output);
                            LogUtils.d(TAG, "onNext: serverMD5="+serverMD5+",fileMD5="+fileMD5);
                            if (fileMD5 != null && fileMD5.equals(serverMD5)) {
                                LogUtils.d(TAG, "onNext: download success MD5 match");
                                if (!success.contains(md5Bean)) {
                                    success.add(md5Bean);
                                }
                            } else {
                                LogUtils.d(TAG, "onNext: MD5 not match");
                                if (!errors.contains(md5Bean)) {
                                    errors.add(md5Bean);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.e(TAG, "onError: ", e);
                    progressBar.setVisibility(View.GONE);
                    successText.setVisibility(View.VISIBLE);
                    successText.setText(R.string.download_fail);
                    successText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    applyText.setVisibility(View.GONE);
                    deleteMismatchFiles(errors);
                    // 保存记录并通知
                    saveEffectsAndNotify(success, groupPage, groupSubPage, groupThumbFile);
                }

                // Success UI appears only when no member failed its check. Either way, the
                // verified members are saved and announced afterwards.
                @Override
                public void onComplete() {
                    LogUtils.d(TAG, "onComplete: error="+errors.size());
                    if (errors.size() == 0) {
                        showApplyButton(context, groupPage, groupSubPage);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        applyText.setVisibility(View.GONE);
                        successText.setVisibility(View.VISIBLE);
                        successText.setText(R.string.download_fail);
                        successText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        deleteMismatchFiles(errors);
                    }
                    // 保存记录并通知
                    saveEffectsAndNotify(success, groupPage, groupSubPage, groupThumbFile);
                }
            });
    }

    /**
     * Deletes each failed member's content file under SAVED_PATH, located by the file name taken
     * from its download URL. The delete result is only logged, so a missing file is not treated as
     * an error.
     */
    public static void deleteMismatchFiles(List<MD5Bean> errors) {
        for (MD5Bean toDelete : errors) {
            String tempUrl = toDelete.getDownloadUrl();
            String fileFullName = ConstUtils.getFileName(tempUrl);
            File outDelete = new File(ConstUtils.SAVED_PATH, fileFullName);
            boolean result = outDelete.delete();
            LogUtils.d(TAG, "deleteMismatchFile url="+ tempUrl
                    +",result="+ result);
        }
    }

    /**
     * Shows the success state for a group. From the edit screen, apply starts the edit activity
     * with the effect id, page and sub-page as extras, plus type 5 for stickers. Otherwise, every
     * page except Filter is applied through cutieManager.applyGroup. In both cases the dialog is
     * then closed.
     */
    private void showApplyButton(final Context context, final String pageName, final String subPage) {
        progressBar.setVisibility(View.GONE); //滚动条隐藏
        successText.setVisibility(View.VISIBLE); //下载成功提示
        successText.setText(R.string.successfully);
        successText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_success, 0,
                0, 0);
        applyText.setVisibility(View.VISIBLE); //应用按钮

        ConstUtils.click(applyText, new Runnable() {
            @Override
            public void run() {
                if (fromEdit) {
                    Intent i = new Intent();

                    i.putExtra("apply_id", effectId);
                    i.putExtra("apply_mode", pageName);
                    i.putExtra("apply_sub_page", subPage);
                    try {
                        // The edit activity is looked up by class name at run time. If the lookup
                        // fails, the trace is printed and the intent is still started without that
                        // class set.
                        Class clazz = Class.forName("com.huantansheng.easyphotos.ui.EditPictureActivity");
                        i.setClass(context, clazz);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (pageName.equalsIgnoreCase("Sticker")) {
                        i.putExtra("type", 5);
                    }
                    context.startActivity(i);
                } else {
                    if (!"Filter".equalsIgnoreCase(pageName)) {
                        cutieManager.applyGroup(pageName, context, subPage, effectId);
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds one group EffectInfo per verified member, using its gpsku as the effect id and paths
     * built from its URL file names under SAVED_PATH. The group thumbnail file fills both
     * group-related arguments. The ids are posted as content records, then the records are
     * announced. An empty list still makes all three calls, with empty lists.
     */
    public static void saveEffectsAndNotify(List<MD5Bean> success,
                                      String pageName,
                                      String subPage, String groupThumbFile) {
        List<EffectInfo> effectInfos = new ArrayList<>();
        List<String> effectsIds = new ArrayList<>();
        for (MD5Bean md5Bean : success) {
            String effectId = md5Bean.getGpsku();
            effectsIds.add(effectId);
            String individualThumbFile = new File(ConstUtils.SAVED_PATH,
                    ConstUtils.getFileName(md5Bean.getThumbnailUrl())).getAbsolutePath();
            String filePath = new File(ConstUtils.SAVED_PATH,
                    ConstUtils.getFileName(md5Bean.getDownloadUrl())).getAbsolutePath();
            EffectInfo effectInfo = new EffectInfo(null, groupThumbFile, pageName, subPage, individualThumbFile,
                    filePath, effectId, md5Bean.getName(), true, groupThumbFile,
                    System.currentTimeMillis(), md5Bean.getIncentiveEffect() == 1);
            LogUtils.d(TAG, "insertDataAndNotify: effectInfo=" + effectInfo);
            effectInfos.add(effectInfo);
        }
        ServerApi.postContentRecord(effectsIds);
        ZenlanixStoreService.notifyClient(effectInfos);
        StoreManager.downloadSuccess(effectInfos);
    }
}
