/*
 * Callback for banner loads, with one success method per SDK's AdView type.
 */
package com.zenlanix.cameraplus.Utils.ad;

import com.facebook.ads.AdView;

public interface BannerAdListener {
    void onLoadFailed(int errorCode);

    void onGGAdLoaded(com.google.android.gms.ads.AdView adView);

    void onFBAdLoaded(AdView adview);

}
