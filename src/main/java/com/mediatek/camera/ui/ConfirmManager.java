/*
 * Drives the photo confirmation overlay shown after capture: showConfirm loads the bitmap and a
 * native ad, and the user then goes back, opens the editor or saves. Outside a third-party intent,
 * saving swaps to a save page whose progress text animates on a timed RxJava interval. While that
 * runs, the saving flag blocks the page's exit buttons. confirmAndClose and goBack both end in
 * setLayoutVisibility(GONE), which resets state and reports onDismiss to the ConfirmCallback after
 * onConfirm or onBackPress. Clicks are throttled through RxBinding, a full-screen popup can show
 * the saved image, and an orientation listener rotates the overlay.
 */
package com.mediatek.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanix.cameraplus.AnalyticsHelper;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.huantansheng.easyphotos.ui.EditPictureActivity;
import com.jakewharton.rxbinding.view.RxView;
import com.mediatek.camera.CameraMenuActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.callback.ConfirmCallback;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.CameraUtil;
import com.mediatek.camera.common.utils.Size;
import com.mediatek.camera.common.widget.RotatePhotoView;
import com.mediatek.camera.feature.setting.picturesize.PictureSizeHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * confirm managers for confirm view events.
 */
public class ConfirmManager {
    private static final LogUtil.Tag
            logger = new LogUtil.Tag(ConfirmManager.class.getSimpleName());

    /**
     * True when the camera was launched by another app's intent; then save closes the overlay at
     * once and the edit button is hidden.
     */
    private boolean thirdPartyIntent;
    private IApp host;
    private ViewGroup confirmLayout;
    private ViewGroup downloadLayout;
    private ViewGroup saveLayout;
    private ImageView saveBackView;
    private ImageView savePhotoView;
    private View saveProgressLayout;
    private View savedText;
    private TextView savingText;
    private ViewGroup adContainer;
    private View goToStoreView;
    private View saveHomeView;
    private ImageView downloadBackIcon;
    private ImageView downloadIcon;
    private ImageView downloadEditIcon;
    private ImageView saveShareView;
    private RotatePhotoView confirmPhoto;
    private ViewGroup bottomBarView;
    private SavePreviewPopup savePopup;
    /**
     * Bitmap under confirmation; reset recycles it when the overlay is hidden, so it must not be
     * used after the overlay closes.
     */
    private Bitmap previewBitmap;
    private ConfirmCallback callback;
    /**
     * Set while the save progress page runs; back, share, store and home actions are ignored while
     * it is true.
     */
    private boolean saving = false;
    /**
     * Subscription of the progress timer, captured in onSubscribe so the timer's own filter can
     * dispose it once the save time has passed.
     */
    private Disposable saveTimer;

    ConfirmManager(IApp host, boolean isThirdPartyIntent) {
        this.host = host;
        thirdPartyIntent = isThirdPartyIntent;
        LogHelper.d(logger,"ConfirmManager: isThirdPartyIntent="+isThirdPartyIntent);
        confirmLayout = (ViewGroup) host.getActivity().findViewById(R.id.previewConfirm);
        downloadLayout = confirmLayout.findViewById(R.id.downloadLayout);
        saveLayout = confirmLayout.findViewById(R.id.saveLayout);
        saveBackView = saveLayout.findViewById(R.id.saveBack);
        savePhotoView = saveLayout.findViewById(R.id.savePhoto);
        saveProgressLayout = saveLayout.findViewById(R.id.save_progress_layout);
        savedText = saveLayout.findViewById(R.id.saved_txt);
        savingText = saveLayout.findViewById(R.id.saving_txt);
        adContainer = saveLayout.findViewById(R.id.adContainer);
        goToStoreView = saveLayout.findViewById(R.id.go_to_store);
        saveHomeView = saveLayout.findViewById(R.id.save_home);
        downloadBackIcon = confirmLayout.findViewById(R.id.downloadBackIcon);
        downloadIcon = confirmLayout.findViewById(R.id.downloadIcon);
        downloadEditIcon = confirmLayout.findViewById(R.id.downloadEdit);
        saveShareView = saveLayout.findViewById(R.id.saveShare);
        confirmPhoto = host.getActivity().findViewById(R.id.confirmPhoto);
        bottomBarView = host.getAppUi().getBottomBarView();
        host.registerOnOrientationChangeListener(new OrientationListener());
        // Keeps the overlay clear of the navigation bar. When landscape is supported and the
        // display is rotated 90 or 270 degrees, the left margin grows by the bar height; in every
        // other case the bottom margin grows instead.
        if (CameraUtil.hasNavigationBar(host.getActivity())) {
            int navBarHeight = CameraUtil.getNavigationBarHeight(host.getActivity());
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) confirmLayout.getLayoutParams();
            if (CameraUtil.isLandscapeSupported()) {
                int rotation = CameraUtil.getDisplayRotation(host.getActivity());
                LogHelper.d(logger," onCreate displayRotation  " + rotation);
                if(rotation == 90 || rotation == 270) {
                    fl.leftMargin+=navBarHeight;
                    confirmLayout.setLayoutParams(fl);
                } else {
                    fl.bottomMargin+=navBarHeight;
                    confirmLayout.setLayoutParams(fl);
                }
            } else {
                fl.bottomMargin+=navBarHeight;
                confirmLayout.setLayoutParams(fl);
            }

        }
        // Listeners are bound last because they reference the views looked up above.
        bindListeners();
    }

    /**
     * Only hides the camera controls while the overlay is visible; the overlay itself is left as
     * it is.
     */
    public void dismiss() {
        if (confirmLayout != null && confirmLayout.getVisibility() == View.VISIBLE) {
            host.getAppUi().setControlsVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // Consuming every touch keeps taps on the overlay from reaching the views beneath it.
        confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bindThrottledClick(downloadBackIcon, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                AnalyticsHelper.getInstance().logEvent("return_click_prp",null);
                goBack();
            }
        });
        bindThrottledClick(saveBackView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Leaving the save page is blocked until the save timer finishes.
                if (saving) {
                    return;
                }
                confirmAndClose();
            }
        });
        bindThrottledClick(saveShareView, this::onShareClick);
        bindThrottledClick(goToStoreView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (saving) {
                    return;
                }
                String sceneName = "shop_click_sp";
                AnalyticsHelper.getInstance().logEvent(sceneName, null);
                // Opens the store, then closes the overlay as a confirmed photo.
                StoreManager.enterStore(host.getActivity(),null,null,false);
                confirmAndClose();
            }
        });
        bindThrottledClick(saveHomeView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (saving) {
                    return;
                }
                String sceneName = "home_click";
                AnalyticsHelper.getInstance().logEvent(sceneName, null);
                Intent intent = new Intent(host.getActivity(), CameraMenuActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing menu activity and drops the
                // activities above it rather than stacking a new copy. The overlay is confirmed
                // before the current activity finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                host.getActivity().startActivity(intent);
                confirmAndClose();
                host.getActivity().finish();
            }
        });
        bindThrottledClick(downloadIcon, this::onSaveClick);
        bindThrottledClick(downloadEditIcon, this::onEditClick);
        bindThrottledClick(savePhotoView, new Action1<Void>() {
            @Override
            public void call(Void v) {
                String sceneName = "large_picture_click";
                AnalyticsHelper.getInstance().logEvent(sceneName, null);
                // Tapping the large photo toggles the popup: a tap while it shows dismisses it
                // instead of opening another.
                if (savePopup != null && savePopup.isShowing()) {
                    savePopup.dismiss();
                    return;
                }
                // The popup is sized to the screen dimensions held by PictureSizeHelper and shows
                // the same bitmap as the save page.
                savePopup = new SavePreviewPopup(host.getActivity(), previewBitmap, PictureSizeHelper.SCREEN_WIDTH, PictureSizeHelper.SCREEN_HEIGHT);
                savePopup.showAtLocation(confirmLayout, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Forwards share to the callback unless saving is in progress; with no callback nothing
     * happens.
     */
    private void onShareClick(Void v) {
        if (saving) {
            return;
        }
        String sceneName = "Share_click_sp";
        AnalyticsHelper.getInstance().logEvent(sceneName, null);
        if(callback != null) {
            callback.onShare();
        }
    }

    /**
     * The callback's onDownload runs first, then the UI branches. Normally the save page replaces
     * the download bar and the timer animates the saving text until it switches to the saved text.
     * For a third-party intent the overlay is confirmed and closed at once.
     */
    private void onSaveClick(Void v) {
        String sceneName = "save_click_prp";
        AnalyticsHelper.getInstance().logEvent(sceneName, null);
        AnalyticsHelper.getInstance().setCurrentScreen(host.getActivity(), "saved_page", null);
        if(callback != null) {
            callback.onDownload();
        }
        if (!thirdPartyIntent) {
            // The confirm photo is cleared so only the save page image remains.
            confirmPhoto.setImageBitmap(null);
            saveLayout.setVisibility(View.VISIBLE);
            savedText.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            saveProgressLayout.setVisibility(View.VISIBLE);
            // Starts with an empty dot suffix, which updateDots then grows on each tick.
            savingText.setText(host.getActivity().getString(R.string.saving,""));
            saving = true;
            startSaveTimer();
        } else {
            confirmPhoto.setImageBitmap(null);
            downloadLayout.setVisibility(View.GONE);
            confirmAndClose();
        }
    }

    /**
     * Opens the editor for a result with request code 66. The bitmap is handed over through a
     * static field on the editor's constants class rather than through intent extras.
     */
    private void onEditClick(Void v) {
        String sceneName = "Edit_click_tp";
        AnalyticsHelper.getInstance().logEvent(sceneName, null);
        Intent i = new Intent(host.getActivity(), EditPictureActivity.class);
        com.huantansheng.easyphotos.ui.edit.EditConstants.previewBitmap = previewBitmap;
        host.getActivity().startActivityForResult(i, 66);
    }

    private void startSaveTimer() {
        // Emits a tick every 500 ms starting at 0, and the filter passes ticks while tick*500 ms
        // stays within AdManager.SAVE_TIME seconds. If SAVE_TIME were 2, ticks 0 to 4 would pass
        // (4*500 = 2000) and tick 5 would end the save.
        Observable.interval(500, TimeUnit.MILLISECONDS).filter(new Predicate<Long>() {
            @Override
            public boolean test(Long aLong) {
                LogHelper.d(logger,"test: aLong="+aLong);
                final boolean[] ret = new boolean[1];
                ret[0] = aLong.longValue()*500 <= AdManager.SAVE_TIME*1000;
                if(!ret[0]) {
                    // On the first tick past the limit, the timer disposes its own subscription
                    // and clears saving. The switch to the saved text is posted to the UI thread
                    // because this filter does not run on the main thread.
                    if(saveTimer != null && !saveTimer.isDisposed()) {
                        saveTimer.dispose();
                    }
                    saving = false;
                    host.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savedText.setVisibility(View.VISIBLE);
                            saveProgressLayout.setVisibility(View.GONE);
                        }
                    });
                }
                return ret[0];
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the disposable so the filter above can stop the timer.
                        saveTimer = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateDots(aLong);
                    }

                    // Cycles the suffix after the text's first period: none, then ".", "..", "..."
                    // and back to none, by counting the characters from that period to the end. If
                    // the first period is the second-to-last character, the count is 2 and the
                    // suffix becomes "...". The formatted string must have no other period before
                    // the dots.
                    public void updateDots(Long along) {
                        String target = savingText.getText().toString();
                        int start = target.indexOf(".");
                        String dot;
                        if(start <0) {
                            dot = ".";
                        } else if(target.length()-start ==1) {
                            dot = "..";
                        } else if(target.length()-start==2) {
                            dot = "...";
                        } else {
                            dot = "";
                        }

                        savingText.setText(host.getActivity().getResources().getString(R.string.saving,dot));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.e(logger,"startSaveTimer onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Preloads a native ad for the NBCYM placement, then reports onConfirm(true) and restores the
     * camera UI. It then hides the overlay, which also resets it and calls onDismiss.
     */
    private void confirmAndClose() {
        AdManager.getInstance().preloadNative(host.getActivity(),"NBCYM",2, AdManager.getInstance().getParamByModel("NBCYM"));
        if(callback != null) {
            callback.onConfirm(true);
        }
        host.getAppUi().setUIVisibility(View.VISIBLE);
        setLayoutVisibility(View.GONE);
        bottomBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Back is resolved in order. An open popup closes first; otherwise a visible save page closes
     * as confirmed unless saving is still running; otherwise goBack reports a back press.
     */
    void onBackPressed() {
        if (savePopup != null && savePopup.isShowing()) {
            savePopup.dismiss();
        } else if (saveLayout != null && saveLayout.getVisibility() == View.VISIBLE) {
            if (saving) {
                return;
            }
            confirmAndClose();
        } else {
            goBack();
        }
    }

    /**
     * Also reached from the download bar's back icon, so an open popup is closed first and nothing
     * else happens on that press.
     */
    private void goBack() {
        if (savePopup != null && savePopup.isShowing()) {
            savePopup.dismiss();
            return;
        }
        if(callback != null) {
            callback.onBackPress();
        }
        setLayoutVisibility(View.GONE);
        bottomBarView.setVisibility(View.VISIBLE);
        host.getAppUi().setUIVisibility(View.VISIBLE);
    }

    /**
     * The callback is stored before the null check, and with a null bitmap onBackPress is called
     * on it directly, so the callback must not be null then. Otherwise the bitmap fills both the
     * confirm photo and the save page image, and the download bar shows while the save page stays
     * hidden. For third-party intents the edit button is made invisible but still keeps its space
     * in the layout.
     */
    void showConfirm(Bitmap bitmap, ConfirmCallback callback) {
        this.callback = callback;
        if (bitmap == null) {
            this.callback.onBackPress();
            return;
        }
        AnalyticsHelper.getInstance().setCurrentScreen(host.getActivity(), "preview_page", null);
        previewBitmap = bitmap;
        confirmPhoto.setPhotoSize(new Size(bitmap.getWidth(), bitmap.getHeight()));
        confirmPhoto.setImageBitmap(bitmap);
        LogHelper.d(logger,"showConfirmLayout: mConfirmPhoto view size=" + confirmPhoto.getWidth() + "*" + confirmPhoto.getHeight());
        savePhotoView.setImageBitmap(bitmap);
        downloadLayout.setVisibility(View.VISIBLE);
        saveLayout.setVisibility(View.GONE);
        if(thirdPartyIntent) {
            downloadEditIcon.setVisibility(View.INVISIBLE);
        } else {
            downloadEditIcon.setVisibility(View.VISIBLE);
        }
        host.getAppUi().setControlsVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        // The native ad is placed in the save page's container now, before the user saves.
        AdManager.getInstance().showNativeAd("NBCYM",adContainer, host.getActivity());
        setLayoutVisibility(View.VISIBLE);
        host.getAppUi().notifyConfirmShown();
    }

    /**
     * throttleFirst passes the first click in each 500 ms window and drops the rest, so a double
     * tap cannot run an action twice. RxView.clicks yields an RxJava 1 observable, hence the
     * rx.android schedulers here rather than the RxJava 2 ones the save timer uses.
     */
    private void bindThrottledClick(View view, Action1<Void> action1) {
        RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(action1);
    }

    /**
     * Shows or hides the overlay and the confirm photo together. Hiding also resets the save state
     * and images, then calls onDismiss, so onConfirm or onBackPress from the callers always fires
     * before onDismiss.
     */
    public void setLayoutVisibility(int visibility) {
        if(confirmLayout != null) {
            confirmLayout.setVisibility(visibility);
            confirmPhoto.setVisibility(visibility);
            if (visibility == View.GONE) {
                reset();
                if(callback != null) {
                    callback.onDismiss();
                }
            }
        }
    }
    /**
     * Clears saving and both image views, then recycles the bitmap that showConfirm stored.
     */
    private void reset() {
        saving = false;
        confirmPhoto.setImageBitmap(null);
        savePhotoView.setImageBitmap(null);
        if (previewBitmap!= null) {
            previewBitmap.recycle();
        }
    }

    /**
     * Picks dark icons when the ratio is exactly 4:3 or 1:1 and light ones otherwise; a 16:9 ratio
     * of about 1.78 gives light icons. The test uses exact double equality, so a 4:3 ratio must be
     * computed as 4.0/3.0 to match. The stored preview bitmap reference is also dropped.
     */
    void updateIconTheme(double photoRatio) {
        previewBitmap = null;//reset previewBitmap
        if (photoRatio == 4.0 / 3.0
                || photoRatio == 1.0) {
            downloadBackIcon.setImageResource(R.drawable.confirm_back_dark);
            downloadIcon.setImageResource(R.drawable.preview_download_dark);
            downloadEditIcon.setImageResource(R.drawable.preview_edit_dark);
        } else {
            downloadBackIcon.setImageResource(R.drawable.confirm_back_light);
            downloadIcon.setImageResource(R.drawable.preview_download_light);
            downloadEditIcon.setImageResource(R.drawable.preview_edit_light);
        }
    }

    public void onResume() {

    }
    /**
     * Screen-sized popup showing the saved image. It is not focusable, so the back key still
     * reaches the activity and onBackPressed closes it; a tap on its content also dismisses it.
     */
    private class SavePreviewPopup extends PopupWindow {
        private ImageView photoView;
        SavePreviewPopup(Context context, Bitmap bitmap, int width, int heigth) {
            super(width, heigth);
            View view = LayoutInflater.from(context).inflate(R.layout.save_preview_pop,null);
            setContentView(view);
            setFocusable(false);
            setOutsideTouchable(true);
            update();
            photoView = view.findViewById(R.id.popPhoto);
            photoView.setImageBitmap(bitmap);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
            // Disabling clipping lets the popup extend beyond the screen edges instead of being
            // moved to fit.
            setClippingEnabled(false);
        }
    }

    /**
     * Rotates the confirm photo and the whole overlay to each new device orientation; rotation is
     * skipped if the photo view was not found.
     */
    private class OrientationListener implements IApp.OnOrientationChangeListener {
        @Override
        public void onOrientationChanged(int orientation) {
            if (confirmPhoto != null) {
                CameraUtil.rotateViewOrientation(host.getActivity(),confirmPhoto,orientation,true);
                CameraUtil.rotateViewOrientation(host.getActivity(), confirmLayout, orientation, true);
            }
        }
    }
}
