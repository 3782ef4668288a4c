package com.mediatek.stereo.util;

import android.util.Log;

/**
 * Log helper of the stereo writers; makeTag/getTag and debug/log are the same pairs.
 */
public class Logger {
    private static final String PREFIX = "Stereo/";

    public static String makeTag(String name) {
        // e.g. "ExifParser" gives "Stereo/ExifParser".
        return PREFIX + name;
    }

    public static String getTag(String name) {
        return makeTag(name);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Goes out at debug level.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
