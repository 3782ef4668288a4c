/*
 * Loads ads through the Facebook Audience Network SDK and binds native ads into inflated layouts.
 * The load methods create the ad object, attach a listener and call loadAd, so success and failure
 * are reported later. Banner and native results go to MyAdListener, the pop-up banner reports
 * through BannerAdListener, and interstitial and rewarded loads pass the SDK's own listener
 * straight through. A NativeAd delivered by loadNativeAd is then bound with inflateNativeAd or
 * inflateNativeAdPic, each of which clears the container first.
 */
package com.zenlanix.cameraplus.Utils.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class FBAdUtil {

    private static final String TAG = "FBAdUtil";

    /**
     * The banner is not attached to any layout. On success the Ad given to the SDK callback is
     * passed to listener.onAdLoaded. On error the view is destroyed before the error code is
     * reported.
     */
    public static void getFBBannerAd(Context context, String placementID, AdSize adSize, final MyAdListener listener) {
        final AdView adFBView = new AdView(context, placementID, adSize);
        // Set a listener to get notified on changes or when the user interact with the ad.
        adFBView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.e(TAG, "getFBBannerAd onError: " + adError.getErrorMessage());
                adFBView.destroy();
                if (listener != null) {
                    listener.onLoadFailed(adError.getErrorCode());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "getFBBannerAd onAdLoaded: ");
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        adFBView.loadAd();
    }


    /**
     * Requests a fixed 250-high rectangle. The view is returned right away, before loading
     * finishes, so the caller holds a reference it can later destroy. On success the banner
     * replaces everything in adContainer before onFBAdLoaded is called. A null container skips
     * placement, and a null listener skips the callback.
     */
    public static AdView getPopFbBannerAd(final Context context, final ViewGroup adContainer, String placementID, final BannerAdListener listener) {
        final AdView adFBView = new AdView(context, placementID, AdSize.RECTANGLE_HEIGHT_250);

        // Set a listener to get notified on changes or when the user interact with the ad.
        adFBView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.d(TAG, "FBBannerAd  onError: " + adError.getErrorCode() + "  " + adError.getErrorMessage());
                if (listener != null) {
                    listener.onLoadFailed(adError.getErrorCode());
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.d(TAG, "FBBannerAd onAdLoaded: ");
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adFBView);
                }
                if (listener != null) {
                    listener.onFBAdLoaded(adFBView);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        adFBView.loadAd();
        return adFBView;
    }

    /**
     * The caller's listener receives every SDK event. The InterstitialAd is not returned, so the
     * only handle to it is the Ad argument passed to those callbacks.
     */
    public static void loadInterstitialAd(Context context, String placementID, InterstitialAdListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementID);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd();
    }


    /**
     * Success is reported from onAdLoaded, not from onMediaDownloaded, which only logs. The
     * NativeAd passed to the listener can then go to inflateNativeAd or inflateNativeAdPic.
     */
    public static void loadNativeAd(Context context, String placementId, final MyAdListener listener) {
        final NativeAd FB_nativeAd = new NativeAd(context, placementId);

        FB_nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets.
                LogUtils.d(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                LogUtils.d(TAG, "Native ad is loaded and ready to be displayed!");
                if (listener != null) {
                    listener.onAdLoaded(FB_nativeAd);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                LogUtils.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
                // On error the native ad is destroyed before the code is reported, so a failed ad
                // is never handed out.
                FB_nativeAd.destroy();
                if (listener != null) {
                    listener.onLoadFailed(adError.getErrorCode());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                LogUtils.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                LogUtils.d(TAG, "Native ad impression logged!");
            }
        });

        // Request an ad
        FB_nativeAd.loadAd();
    }

    /**
     * @param mContainer FB的装载容器
     */
    public static void inflateNativeAd(ViewGroup mContainer, Context mContext, NativeAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();
        // The ad is unregistered first so that a NativeAd already bound to an earlier view can be
        // bound to this new layout. The layout is inflated with the container as parent only for
        // layout params (attach false) and is added by hand after the old children are removed.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Add the Ad view into the ad container.
        View adView = inflater.inflate(R.layout.fb_native_ad_layout, mContainer, false);
        mContainer.removeAllViews();
        mContainer.addView(adView);
        mContainer.setVisibility(View.VISIBLE);
        // Add the AdOptionsView
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd, true);
        // Index 0 puts the AdChoices view before any children the layout already placed in that
        // container.
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and call-to-action button react to clicks, while the body, social context
        // and sponsored label do not.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }


    public static void inflateNativeAdPic(ViewGroup container, Context mContext, NativeAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();
        // Same flow as inflateNativeAd but with a media-only layout and no text assets. The
        // container's visibility is not changed here.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Add the Ad view into the ad container.
        View adView = inflater.inflate(R.layout.fb_native_pic_layout, container, false);
        container.removeAllViews();
        container.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_pic);
        // Register the ad view and its media view for interaction.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia);
    }


    /**
     * Returns the ad while it is still loading. The caller's listener gets load, error and
     * completion events directly from the SDK.
     */
    public static RewardedVideoAd loadRewardedVideoAd(Context context, RewardedVideoAdListener listener, String UNIT_ID) {

        com.facebook.ads.RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, UNIT_ID);
        rewardedVideoAd.setAdListener(listener);
        rewardedVideoAd.loadAd();
        return rewardedVideoAd;
    }
}
