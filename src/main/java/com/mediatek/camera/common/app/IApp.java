package com.mediatek.camera.common.app;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * What the camera activity offers its modes and UI parts.
 */
public interface IApp {
    Activity getActivity();

    IAppUi getAppUi();

    ShutterController getShutterController();

    /** The device orientation in degrees: 0, 90, 180 or 270. */
    int getOrientation();

    /**
     * The listener is called with the same degrees that getOrientation returns.
     */
    void registerOnOrientationChangeListener(OnOrientationChangeListener listener);

    interface OnOrientationChangeListener {
        void onOrientationChanged(int orientation);
    }

    /**
     * The camera screen's common views.
     */
    interface IAppUi {
        ViewGroup getBottomBarView();

        void setControlsVisibility(int visibility);

        /**
         * In CameraAppUI this covers the controls and the bottom bar together.
         */
        void setUIVisibility(int visibility);

        /**
         * Marks the review as shown, so Back is routed to it.
         */
        void notifyConfirmShown();
    }

    interface ShutterController {
        void triggerShutter(int delay);
    }
}
