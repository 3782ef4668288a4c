package com.mediatek.camera.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.callback.ConfirmCallback;
import com.mediatek.camera.gesture.GestureManager;

/**
 * The camera screen's common views (activity_camera): builds the review, the indicators, the
 * effect view, the filter-swipe hint and the gesture manager on them, and passes the parts'
 * package-private calls on for the activity.
 */
public class CameraAppUI implements IApp.IAppUi {
    private final IApp app;
    private final Activity activity;
    private ConfirmManager confirmManager;
    private IndicatorManager indicatorManager;
    private EffectViewHolder effectViewHolder;
    private FilterSwipeController filterSwipeController;
    private GestureManager gestureManager;
    private boolean confirmShown;

    public CameraAppUI(IApp app) {
        this.app = app;
        activity = app.getActivity();
    }

    /**
     * Reads the layout, so the activity has set activity_camera as its content; the parts ask
     * the app for this UI, so the app hands it out by now.
     */
    public void onCreate() {
        ViewGroup root = activity.findViewById(R.id.camera_root);
        gestureManager = new GestureManager(activity);
        // Touches on the preview go to the gesture manager, so the manager must exist first.
        activity.findViewById(R.id.preview_surface).setOnTouchListener(gestureManager.getTouchListener());
        indicatorManager = new IndicatorManager(app, root);
        indicatorManager.onCreate();
        effectViewHolder = new EffectViewHolder(app, root);
        effectViewHolder.onCreate();
        filterSwipeController = new FilterSwipeController(app, root);
        // Built last; showConfirm and onResume use it, so onCreate must come before both.
        confirmManager = new ConfirmManager(app, false);
    }

    public GestureManager getGestureManager() {
        return gestureManager;
    }

    public IndicatorManager getIndicatorManager() {
        return indicatorManager;
    }

    /** The swipe-for-filters hint, until the user has swiped it away once. */
    public void showFilterHint() {
        filterSwipeController.show();
    }

    /** Shows the photo for review; the icons follow its aspect ratio. */
    public void showConfirm(Bitmap photo, ConfirmCallback callback) {
        int w = photo.getWidth(), h = photo.getHeight();
        // Long side over short side, so the ratio is the same in either orientation: 4000 x 3000
        // gives 1.33, 1920 x 1080 gives 1.78.
        confirmManager.updateIconTheme((double) Math.max(w, h) / Math.min(w, h));
        confirmManager.showConfirm(photo, callback);
    }

    public void onResume() {
        // A review still showing when the camera resumes is closed.
        confirmManager.dismiss();
    }

    /** Back while the review shows goes to the review; true when it was taken. */
    public boolean onBackPressed() {
        // The flag clears once the review view is hidden, so a review closed some other way stops
        // taking Back.
        confirmShown &= activity.findViewById(R.id.previewConfirm).getVisibility() == View.VISIBLE;
        if (confirmShown) {
            confirmManager.onBackPressed();
        }
        return confirmShown;
    }

    @Override
    public ViewGroup getBottomBarView() {
        // Looked up on each call rather than cached.
        return activity.findViewById(R.id.bottom_bar);
    }

    @Override
    public void setControlsVisibility(int visibility) {
        activity.findViewById(R.id.controls).setVisibility(visibility);
    }

    @Override
    public void setUIVisibility(int visibility) {
        setControlsVisibility(visibility);
        getBottomBarView().setVisibility(visibility);
    }

    @Override
    public void notifyConfirmShown() {
        confirmShown = true;
    }
}
