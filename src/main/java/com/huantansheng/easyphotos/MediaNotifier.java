package com.huantansheng.easyphotos;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media store about a saved picture so the album lists it.
 */
public class MediaNotifier {
    /**
     * The scan runs in the background, so the album may list the file a little later.
     */
    public static void notifyMedia(Activity activity, File file) {
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }
}
