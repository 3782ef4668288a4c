/*
 * Reports how a bitmap save ended: saved file, I/O error or no directory.
 */
package com.huantansheng.easyphotos.sticker.image;

import java.io.File;
import java.io.IOException;

public interface SaveBitmapCallback {
    void onSuccess(File file);

    void onIOFailed(IOException exception);

    void onCreateDirFailed();
}
