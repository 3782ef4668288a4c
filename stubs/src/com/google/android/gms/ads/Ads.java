// Stand-in for Google Mobile Ads (play-services-ads 17, not on Maven Central): delivers a plain ad's callbacks on the main thread, as the SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class Ads {
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
