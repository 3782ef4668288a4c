/*
 * Holds an ad listener by weak reference on a single static instance, so the listener can still be
 * garbage-collected.
 */
package com.huantansheng.easyphotos.ad;

import com.huantansheng.easyphotos.models.ad.AdListener;

import java.lang.ref.WeakReference;

public class AdListenerHolder {
    private static AdListenerHolder instance;
    private PickMode pickMode;
    private WeakReference<AdListener> adListener;

    /**
     * Does nothing when no instance exists or the pick mode is CAMERA; otherwise it replaces any
     * earlier listener.
     */
    public static void setAdListener(AdListener listener) {
        if (instance == null) {
            return;
        }
        if (instance.pickMode == PickMode.CAMERA) {
            return;
        }
        instance.adListener = new WeakReference<>(listener);
    }

    private enum PickMode {
        CAMERA,
        ALBUM,
        ALBUM_CAMERA
    }
}
