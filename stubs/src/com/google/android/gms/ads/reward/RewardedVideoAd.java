// Stand-in for Google Mobile Ads (play-services-ads 17, not on Maven Central): a rewarded video that loads at once; it never rewards or closes by itself.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static RewardedVideoAd sOnScreen;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** The video last shown: it plays until someone (a test) calls its listener's onRewarded or onRewardedVideoAdClosed. */
    public static RewardedVideoAd onScreen() {
        return sOnScreen;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // Always loads, ignoring the ad unit; the SDK fetches and may fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        sOnScreen = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                }
            }
        });
    }

    public void destroy(Context context) {
        listener = null;
    }
}
