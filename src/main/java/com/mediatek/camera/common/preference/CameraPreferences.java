package com.mediatek.camera.common.preference;

import com.mediatek.camera.common.utils.Preferences;

/**
 * The same store as Preferences.
 */
public class CameraPreferences extends Preferences {
}
