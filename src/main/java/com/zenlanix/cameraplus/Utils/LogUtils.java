/*
 * Wraps android.util.Log so each message is prefixed with the calling class and line number. The
 * format is "Class#line: message", for example "a.b.Foo#42: ready". Every public log method first
 * asks isDebug, which reads the shared static switches. When logging is off, the Throwable
 * variants still print the stack trace to standard error. setDebug and clearCache maintain a
 * per-tag map guarded by the same lock as isDebug.
 */
package com.zenlanix.cameraplus.Utils;

import android.os.Build;
import android.util.Log;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the built in Android log class so that messages are only logged
 * while {@link #UI_DEBUG} is turned on.
 */
public final class LogUtils {


    private static final String LOG_FORMAT = "%s#%s: %s";
    /**
     * Public and mutable; setting it to true at run time turns logging on for all callers.
     */
    public static Boolean UI_DEBUG = false;
    /**
     * Never reassigned in this class.
     */
    private static Boolean runningInAndroid = true;
    private static final String DEVICE_PRODUCT_SONYERICSSON_XPERIA_X10_JP = "SO-01B_1233-7397";
    /**
     * Maps each tag to the value passed to setDebug. clearCache empties it.
     */
    private static Map<String, Boolean> map = new ConcurrentHashMap<>();

    public static boolean isDebug(String tag) {
        synchronized (UI_DEBUG) {
            // The result depends only on UI_DEBUG and runningInAndroid; the tag argument does not
            // change it.
            if (!UI_DEBUG || !runningInAndroid) {
                return false;
            }
            return true;
        }
    }

    public static void setDebug(String tag, boolean value) {
        synchronized (UI_DEBUG) {
            if (!runningInAndroid) {
                return;
            }
            if (map.containsKey(tag)) {
                // The Boolean is unboxed for the comparison, so storing the same value again
                // leaves the map untouched.
                if (map.get(tag) == value) {
                    return;
                } else {
                    map.remove(tag);
                    map.put(tag, value);
                }
            } else {
                map.put(tag, value);
            }
        }
    }

    public static void clearCache() {
        synchronized (UI_DEBUG) {
            map.clear();
        }
    }

    private LogUtils() {
    }

    public static int v(final String tag, final String message) {
        if (!isDebug(tag)) {
            return 0;
        }
        // Captured here inside the public method so that the fixed depth in getInvocationSource
        // lands on the caller.
        StackTraceElement source = getInvocationSource();
        return Log.v(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        message));
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (!isDebug(tag)) {
            // Runs even when logging is off, so a null tr throws NullPointerException in that
            // case.
            tr.printStackTrace();
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.v(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg), tr);
    }

    public static int d(String tag, String message) {
        if (!isDebug(tag)) {
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.d(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        message));
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (!isDebug(tag)) {
            tr.printStackTrace();
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.d(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg), tr);
    }

    public static int i(String tag, String msg) {
        if (!isDebug(tag)) {
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.i(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg));
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (!isDebug(tag)) {
            tr.printStackTrace();
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.i(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg), tr);
    }

    public static int w(String tag, String msg) {
        if (!isDebug(tag)) {
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.w(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg));
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (!isDebug(tag)) {
            tr.printStackTrace();
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.w(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg), tr);
    }

    public static boolean isLoggable(String tag, int level) {
        // When logging is off, this returns true without consulting Log.isLoggable.
        if (!isDebug(tag)) {
            return true;
        }
        return Log.isLoggable(tag, level);
    }

    public static int w(String tag, Throwable tr) {
        if (!isDebug(tag)) {
            tr.printStackTrace();
            return 0;
        }
        // Logs only the throwable, with no class and line prefix.
        return Log.w(tag, tr);
    }

    public static int e(String tag, String msg) {
        if (!isDebug(tag)) {
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.e(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (!isDebug(tag)) {
            tr.printStackTrace();
            return 0;
        }
        StackTraceElement source = getInvocationSource();
        return Log.e(tag,
                String.format(
                        LOG_FORMAT,
                        source.getClassName(), source.getLineNumber(),
                        msg), tr);
    }

    public static String getStackTraceString(Throwable tr) {
        // Checks UI_DEBUG alone and returns null when it is off, so callers must handle null.
        if (!UI_DEBUG) {
            return null;
        }
        return Log.getStackTraceString(tr);
    }

    public static int println(int priority, String tag, String msg) {
        if (!isDebug(tag)) {
            return 0;
        }
        // Passes msg unchanged, with no caller prefix.
        return Log.println(priority, tag, msg);
    }

    // Frame of the code that called one of the logging methods above
    private static StackTraceElement getInvocationSource() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        // The fixed index counts back past the stack-capture frames, this method and one public
        // log method. Calling it through any extra helper frame would report the wrong caller.
        return stackTrace[4];
    }

    private static String getFormattedLog(String message, Object... args) {
        if (args == null) {
            return message;
        }

        String formattedLog;
        try {
            // MessageFormat uses {0}-style placeholders. A malformed pattern is caught and
            // replaced with a fixed notice instead of throwing.
            formattedLog = MessageFormat.format(message, args);
        } catch (Exception e) {
            e.printStackTrace();
            formattedLog = "-- NO LOG TO DISPLAY --";
        }

        return formattedLog;
    }

    private static boolean isProblematicDevice() {
        if (Build.PRODUCT.equals(DEVICE_PRODUCT_SONYERICSSON_XPERIA_X10_JP)) {
            return true;
        }
        return false;
    }
}
