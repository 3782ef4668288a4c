package com.mediatek.camera.common.l;

/**
 * The settings of one camera.
 */
public interface SettingManager {
    /**
     * Each camera's settings carry the id of the camera they belong to.
     */
    SettingController getSettingController();

    interface SettingController {
        String getCameraId();
    }
}
