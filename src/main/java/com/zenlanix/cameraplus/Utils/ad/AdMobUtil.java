/*
 * Loads ads through the Google Mobile Ads SDK and binds loaded native app-install ads into
 * layouts. Each load method builds an ad object, attaches a listener and starts the request, then
 * returns before the result is known. Results arrive later through MyAdListener, whose onAdLoaded
 * receives the ad as a plain Object that the caller must cast to the type it asked for. Native ads
 * from loadAppInstall can then be passed to inflateGGNativeAd or inflateGGNativePic. A pop-up
 * AdView needs calculatePopAdWidth to give it a size before loadPopBannerAd requests it.
 */
package com.zenlanix.cameraplus.Utils.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

public class AdMobUtil {

    private static final String TAG = "AdMobUtil";

    /**
     * Builds an AdLoader that accepts only app-install native ads. A loaded ad reaches
     * listener.onAdLoaded as a NativeAppInstallAd, and a failure reaches onLoadFailed with the SDK
     * error code. Video assets start muted, and adChoicesPlacement is passed unchanged to
     * NativeAdOptions, so it should be one of that class's placement constants. A null listener
     * makes both outcomes silent apart from the log.
     */
    public static void loadAppInstall(Context context, String adUnitId, int adChoicesPlacement, final MyAdListener listener) {
        new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        LogUtils.d(TAG, "onAppInstallAdLoaded: ");
                        if (listener != null) {
                            listener.onAdLoaded(nativeAppInstallAd);
                        }
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtils.d(TAG, "onAdFailedToLoad: ");
                        if (listener != null) {
                            listener.onLoadFailed(errorCode);
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setAdChoicesPlacement(adChoicesPlacement)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }


    /**
     * The context is cast to Activity to get its LayoutInflater, so any other Context throws
     * ClassCastException. Because the layout is inflated with a null root, the container applies
     * its own default layout params to it.
     */
    public static void inflateGGNativeAd(ViewGroup adView, Context context, NativeAppInstallAd nativeAppInstallAd) {
        NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.gg_native_ad, null);
        //set video control
        VideoController videoController = nativeAppInstallAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        //associate asset views with the ad object
        appInstallView.setHeadlineView(appInstallView.findViewById(R.id.appinstall_headline));
        // The headline, body and call-to-action views are registered before setNativeAd is called,
        // so the SDK knows which views belong to the ad when it binds.
        appInstallView.setBodyView(appInstallView.findViewById(R.id.appinstall_body));
        appInstallView.setCallToActionView(appInstallView.findViewById(R.id.appinstall_call_to_action));
        //populate a google ad with data from the native ad object
        ((TextView) appInstallView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) appInstallView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) appInstallView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        //get the media and image asset views from the ad view tree
        MediaView mediaView = (MediaView) appInstallView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) appInstallView.findViewById(R.id.appinstall_image);
        // Exactly one of the two media views stays visible. A video ad shows in the MediaView and
        // the static image is hidden. Otherwise the MediaView is hidden and the first image from
        // the ad is used.
        if (videoController.hasVideoContent()) {
            appInstallView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            appInstallView.setNativeAd(nativeAppInstallAd);
            // Old children are cleared so the container holds only this ad, and it is made visible
            // only after the ad is bound.
            adView.removeAllViews();
            adView.addView(appInstallView);
            adView.setVisibility(View.VISIBLE);
        } else {
            appInstallView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            // With a null or empty image list nothing is bound or added, so the container keeps
            // its previous children and visibility.
            if (images != null && images.size() != 0) {
                mainImageView.setVisibility(View.VISIBLE);
                Drawable drawable = images.get(0).getDrawable();
                mainImageView.setImageDrawable(drawable);
                appInstallView.setNativeAd(nativeAppInstallAd);
                adView.removeAllViews();
                adView.addView(appInstallView);
                adView.setVisibility(View.VISIBLE);
            } else {
                LogUtils.d(TAG, "onGGAdLoaded: images==null||images.size()==0");
                mainImageView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Uses a picture-only layout in which one ImageView is both the image asset and the
     * call-to-action, so a tap anywhere on the picture counts as an ad click. Video content is
     * never shown here: only the first image is used. The container's visibility is left
     * unchanged, unlike in inflateGGNativeAd.
     */
    public static void inflateGGNativePic(Context context, ViewGroup adView, NativeAppInstallAd nativeAppInstallAd) {
        NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.gg_native_pic, null);
        //set video control
        VideoController videoController = nativeAppInstallAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ImageView imageView = (ImageView) appInstallView.findViewById(R.id.native_ad_pic);
        appInstallView.setCallToActionView(imageView);
        appInstallView.setImageView(imageView);
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // If there are no images, the inflated view is dropped and the container is not touched.
        if (images != null && images.size() != 0) {
            Drawable drawable = images.get(0).getDrawable();
            imageView.setImageDrawable(drawable);
            appInstallView.setNativeAd(nativeAppInstallAd);
            adView.removeAllViews();
            adView.addView(appInstallView);
        } else {
            LogUtils.d(TAG, "onGGAdLoaded: images==null||images.size()==0");
        }
    }


    /**
     * Creates a banner AdView that is not attached to any layout. On success the view itself is
     * handed to listener.onAdLoaded for the caller to place. On failure the view is destroyed
     * before the listener hears the error code, so the caller only ever receives views that
     * loaded.
     */
    public static void loadBannerAd(AdSize adSize, Context context, String adUnitId, final MyAdListener listener) {
        final AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtils.d(TAG, "onAdFailedToLoad: error code=" + errorCode);
                adView.destroy();
                if (listener != null) {
                    listener.onLoadFailed(errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtils.d(TAG, "onGGAdLoaded: ");
                if (listener != null) {
                    listener.onAdLoaded(adView);
                }
            }
        });
        AdRequest request = new AdRequest.Builder()
                .build();
        adView.loadAd(request);
    }

    /**
     * Sizes the pop-up banner to the screen width minus 52dp, capped at the AdSize.MEDIUM_RECTANGLE width, and
     * returns that width in pixels. A screenWidth of zero or less falls back to the device screen
     * width.
     */
    public static int calculatePopAdWidth(int screenWidth, Context context, AdView adview_pop) {
        int finalWidth;
        finalWidth = screenWidth > 0 ? ConstUtils.px2dp(context, screenWidth) - 52 : ConstUtils
                .px2dp(context, ConstUtils.getScreenWidth(context)) - 52;
        int widthPx;
        // Example: a 400dp-wide screen gives 348dp; if that exceeds MEDIUM_RECTANGLE's width, the fixed
        // size is used, else a custom 348dp-wide size with MEDIUM_RECTANGLE's height.
        if (finalWidth > AdSize.MEDIUM_RECTANGLE.getWidth()) {
            // MEDIUM_RECTANGLE is 300x250dp. The 348dp example above therefore takes this branch,
            // while a 320dp screen gives 268dp and takes the else branch with a 268x250 custom
            // size.
            adview_pop.setAdSize(AdSize.MEDIUM_RECTANGLE);
            widthPx = ConstUtils.dp2px(context, AdSize.MEDIUM_RECTANGLE.getWidth());
        } else {
            // The width is converted back to pixels so the caller can size the container in the
            // same unit it passed in.
            widthPx = ConstUtils.dp2px(context, finalWidth);
            AdSize adSize = new AdSize(finalWidth, AdSize.MEDIUM_RECTANGLE.getHeight());
            adview_pop.setAdSize(adSize);
        }
        return widthPx;
    }

    /**
     * 加载弹窗广告
     */
    public static AdView loadPopBannerAd(final AdView adview_pop, String ADPOPBANNER_ID, final ViewGroup container) {
        //whether an ad unit ID is set
        if (!TextUtils.isEmpty(ADPOPBANNER_ID)) {
            adview_pop.setAdUnitId(ADPOPBANNER_ID);
            //set ad listener
            adview_pop.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtils.d(TAG, "onGGAdLoaded: popAd loaded");
                    if (container != null) {
                        // removeAllViews also detaches adview_pop if it was already in this
                        // container, so a reload can add it again. If it has a different parent,
                        // addView throws.
                        container.removeAllViews();
                        container.addView(adview_pop);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failure is only logged. No callback reaches the caller, and the container
                    // keeps whatever it showed.
                    LogUtils.d(TAG, "onAdFailedToLoad: popAd fail error code=" + i);
                }
            });
            //get request
            AdRequest popRequest = new AdRequest.Builder().build();
            adview_pop.loadAd(popRequest);
        }

        return adview_pop;
    }

    /**
     * 加载插屏广告
     */
    public static void loadInterstitialAd(Context context, String adUnitId, final MyAdListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtils.d(TAG, "onAdClosed: ");
                // After each close the same object is loaded again, so onAdLoaded can fire
                // repeatedly with the same instance for as long as the ad keeps being shown and
                // closed.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (listener != null) {
                    listener.onLoadFailed(errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (listener != null) {
                    listener.onAdLoaded(interstitialAd);
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * 激励广告
     */
    public static RewardedVideoAd loadRewardedVideoAd(final Context context, final MyAdListener listener, String adId) {
        final RewardedVideoAd rewardedVideoAd;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // Only load, close, reward and load-failure events are forwarded. Open, start,
            // complete and leave-application events are ignored.
            @Override
            public void onRewardedVideoAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded(rewardedVideoAd);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener != null) {
                    listener.onAdClosed(rewardedVideoAd);
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                //if the user successfully watch the ad,then send user the reward
                if (listener != null) {
                    // The RewardItem's type and amount are dropped, and the listener learns only
                    // that a reward was earned.
                    listener.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // The instance is destroyed with the same context before the failure is reported.
                rewardedVideoAd.destroy(context);
                if (listener != null) {
                    listener.onLoadFailed(errorCode);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });

        rewardedVideoAd.loadAd(adId, new AdRequest.Builder().build());
        // The ad is returned while still loading, so the caller should wait for onAdLoaded before
        // showing it.
        return rewardedVideoAd;

    }

}
