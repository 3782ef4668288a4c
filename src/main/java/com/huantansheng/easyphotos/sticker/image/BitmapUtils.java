/*
 * Bitmap helpers for recycling, with a garbage-collection hint, and for saving a bitmap as a JPEG
 * on a new background thread. saveBitmap reports directory-creation failure, I/O failure or
 * success to the callback on the activity's UI thread.
 */
package com.huantansheng.easyphotos.sticker.image;

import android.app.Activity;
import android.graphics.Bitmap;

import com.huantansheng.easyphotos.MediaNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Null or already-recycled bitmaps are skipped, but System.gc is requested on every call.
     */
    public static void recycle(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();
    }

    /**
     * Each bitmap goes through recycle, so the collector is hinted once per argument.
     */
    public static void recycleAll(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            recycle(bitmap);
        }
    }

    /**
     * The prefix must be at least three characters, as File.createTempFile requires. Media
     * scanning, if requested, happens before onSuccess.
     */
    public static void saveBitmap(final Activity activity, final String path, final String prefix, final Bitmap bitmap, final boolean addToMedia, final SaveBitmapCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File tempDir= new File(path);
                // A path that exists as a regular file makes mkdirs fail, which is reported as
                // onCreateDirFailed.
                if (!tempDir.exists() || !tempDir.isDirectory()) {
                    if (!tempDir.mkdirs()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCreateDirFailed();
                            }
                        });
                        return;
                    }
                }
                try {
                    // createTempFile adds a generated part between prefix and ".jpg", so repeated
                    // saves in one directory do not overwrite each other. Quality 100 is the
                    // maximum JPEG quality.
                    final File tempFile = File.createTempFile(prefix, ".jpg", tempDir);
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    if (addToMedia)
                        MediaNotifier.notifyMedia(activity,tempFile);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(tempFile);
                        }
                    });
                } catch (final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onIOFailed(e);
                        }
                    });
                }

            }
        }).start();
    }
}
