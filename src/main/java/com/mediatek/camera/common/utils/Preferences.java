package com.mediatek.camera.common.utils;

import com.zenlanix.cameraplus.Utils.SharedPrefUtils;

/**
 * The camera's own settings, in the app's shared preferences file "camera".
 */
public class Preferences {
    public static SharedPrefUtils getInstance() {
        // CameraPreferences and DataStore share this file, so their keys must not clash.
        return SharedPrefUtils.getInstance("camera");
    }
}
