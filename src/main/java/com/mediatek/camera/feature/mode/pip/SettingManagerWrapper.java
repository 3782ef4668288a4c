/*
 * Holds a setting manager along with its controller and camera id, both read once at construction,
 * and a validity flag that starts true and can only be cleared.
 */
package com.mediatek.camera.feature.mode.pip;

import com.mediatek.camera.common.l.SettingManager;

public class SettingManagerWrapper {
    private final SettingManager mSettingManager;
    private final SettingManager.SettingController mSettingController;
    private final String mCameraId;
    private boolean mIsValid = true;

    public SettingManagerWrapper(SettingManager settingManager) {
        mSettingManager = settingManager;
        mSettingController = settingManager.getSettingController();
        // The id is cached here, so getCameraId keeps returning this value even if the
        // controller's id changes later.
        mCameraId = mSettingController.getCameraId();
    }

    public String getCameraId() {
        return mCameraId;
    }

    public SettingManager getSettingManager() {
        return mSettingManager;
    }

    public SettingManager.SettingController getSettingController() {
        return mSettingController;
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Nothing here sets the flag back to true, so an invalidated wrapper stays invalid.
     */
    public void invalidate() {
        mIsValid = false;
    }
}
