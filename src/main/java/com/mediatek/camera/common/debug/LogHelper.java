/*
 * Static wrappers over android.util.Log that use each LogUtil.Tag's toString as the log tag. log,
 * d and debug make the same debug-level call.
 */
package com.mediatek.camera.common.debug;

import android.util.Log;

/**
 * Logging by LogUtil.Tag: log, d and debug write debug lines, w warnings, e and error errors.
 */
public class LogHelper {
    public static void log(LogUtil.Tag tag, String msg) {
        Log.d(tag.toString(), msg);
    }

    public static void d(LogUtil.Tag tag, String msg) {
        Log.d(tag.toString(), msg);
    }

    public static void debug(LogUtil.Tag tag, String msg) {
        Log.d(tag.toString(), msg);
    }

    public static void w(LogUtil.Tag tag, String msg) {
        Log.w(tag.toString(), msg);
    }

    public static void e(LogUtil.Tag tag, String msg) {
        Log.e(tag.toString(), msg);
    }

    /**
     * This overload passes the Throwable to Log.e, so its stack trace is logged after the message.
     */
    public static void e(LogUtil.Tag tag, String msg, Throwable tr) {
        Log.e(tag.toString(), msg, tr);
    }

    public static void error(LogUtil.Tag tag, String msg) {
        Log.e(tag.toString(), msg);
    }
}
