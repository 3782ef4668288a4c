/*
 * Gives a static on/off switch and root folder for debug dumps, plus a helper that writes one
 * buffer to a path. The helper makes missing parent folders first and logs failures without
 * throwing.
 */
package com.mediatek.stereo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug dumps of the writers' input, off unless dumpEnabled is set.
 */
public class DumpConfig {
    private static final String TAG = Logger.getTag(DumpConfig.class.getSimpleName());
    public static boolean dumpEnabled = false;
    public static String dumpRoot = "/sdcard/dumpJps";

    public static void writeBufferToFile(String path, byte[] buf) {
        File f = new File(path);
        File dir = f.getParentFile();
        // If a folder cannot be made, the call ends without writing.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Logger.log(TAG, "<writeBufferToFile> cannot make " + dir);
            return;
        }
        // try-with-resources closes the stream even when write fails, and an existing file is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(buf);
        } catch (IOException e) {
            Logger.log(TAG, "<writeBufferToFile> " + e);
        }
    }
}
