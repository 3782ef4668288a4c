package com.mediatek.camera.common.callback;

/**
 * What the photo review screen reports to the camera.
 */
public interface ConfirmCallback {
    void onShare();

    void onDownload();

    /**
     * Carries the user's answer on the review as a flag.
     */
    void onConfirm(boolean confirm);

    void onBackPress();

    void onDismiss();
}
