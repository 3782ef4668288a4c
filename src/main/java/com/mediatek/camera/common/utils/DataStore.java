package com.mediatek.camera.common.utils;

/**
 * The same store as Preferences.
 */
public class DataStore extends Preferences {
}
