/*
 * Passes start commands on to FloatViewManager's static window calls; the hide path also stops the
 * service, and the service binds to nothing.
 */
package com.mediatek.photo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows (extra type 0) or hides (type 1) the floating ball over other apps.
 */
public class FloatBallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or extra becomes -1, which matches neither branch.
        int type = intent == null ? -1 : intent.getIntExtra("type", -1);
        if (type == 0) {
            FloatViewManager.showPixel(this);
            FloatViewManager.showBall(this);
        } else if (type == 1) {
            FloatViewManager.hideMenu(this);
            FloatViewManager.hideBall(this);
            FloatViewManager.hidePixel(this);
            stopSelf();
        }
        // Sticky: if the system kills the service it may restart it with a null intent, which the
        // -1 default above ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
