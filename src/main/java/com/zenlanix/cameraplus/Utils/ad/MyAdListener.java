/*
 * Callback contract the ad helpers use to report loads, failures, closes, rewards.
 */
package com.zenlanix.cameraplus.Utils.ad;

public interface MyAdListener {
    void onAdLoaded(final Object object);

    void onLoadFailed(int errorCode);

    void onAdClosed(Object object);

    void onRewarded();
}
