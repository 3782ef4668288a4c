// Stand-in for Google Mobile Ads (play-services-ads 17, not on Maven Central): a plain app-install native ad: fixed text and one grey image.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final VideoController videoController = new VideoController();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "Sponsored";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.<NativeAd.Image>singletonList(new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.LTGRAY);
            }
        });
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Frees nothing here, while the SDK's destroy releases the ad.
     */
    public void destroy() {
    }
}
