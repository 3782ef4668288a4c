/*
 * Sends one analytics event per record call, named by the caller and carrying the value under the
 * key "value"; getInstance makes a single shared instance on first use, under the class lock.
 */
package com.mediatek.camera.common.utils;

import android.content.Context;
import android.os.Bundle;

import com.zenlanix.cameraplus.AppContext;

/**
 * Records the use of an effect as an analytics event.
 */
public class Statistics {
    private static Statistics sInstance;

    public static synchronized Statistics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Statistics();
        }
        return sInstance;
    }

    public void record(Context context, String name, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        AppContext.getAnalytics().logEvent(name, bundle);
    }
}
