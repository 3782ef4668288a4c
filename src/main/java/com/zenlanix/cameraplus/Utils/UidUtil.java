/*
 * Produces a per-installation identifier. On first use, a random UUID, a hyphen and the current
 * time in milliseconds are written to a file in the app's private files directory. Each later call
 * reads that file once and caches the value statically, so the identifier changes only if the file
 * is removed.
 */
package com.zenlanix.cameraplus.Utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class UidUtil {
    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    synchronized public static String getDeviceId(Context context) {
        Log.d("UidUtil", "getDeviceId: +");
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                // Any I/O failure reaches the caller as an unchecked RuntimeException, and sID
                // stays null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        Log.d("UidUtil", "getDeviceId: - uid=" + sID);
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read into one buffer, and both the read and the write use the platform
        // default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
        LogUtils.d("writeInstallationFile", "writeInstallationFile: id=" + id);
        out.write(id.getBytes());
        out.close();
    }
}
