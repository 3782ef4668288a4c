/*
 * Runs a two-pane settings screen, a settings list and an about pane, which showPage swaps by
 * visibility and which is restored after recreation from the page name saved in the instance
 * state. Switch states are loaded from CameraPreferences and a SharedPrefUtils store into boolean
 * fields; each tap flips its field, redraws the icon and writes the value back. The CutecamTouch
 * switch also starts FloatBallService with type 0 or 1, first sending the user to the
 * overlay-permission screen when that permission is missing. Create, resume, pause and destroy are
 * forwarded to an optional LifecycleCallback, ads are requested once the view exists, and the
 * banner is destroyed in onDestroy.
 */
package com.mediatek.camera.ui;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.PrivacyActivity;
import com.zenlanix.cameraplus.UserActivity;
import com.zenlanix.cameraplus.Utils.SharedPrefUtils;
import com.zenlanix.cameraplus.Utils.ToastHelper;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.bean.AdRequestParam;
import com.google.android.gms.ads.AdView;
import com.mediatek.camera.R;
import com.mediatek.photo.services.FloatBallService;

import java.util.Objects;

/**
 * 设置页面。
 */
public class SettingFragment extends Fragment implements com.mediatek.camera.common.app.AppController.OnBackPressedListener {
    private static final com.mediatek.camera.common.debug.LogUtil.Tag logger = new com.mediatek.camera.common.debug.LogUtil.Tag(SettingFragment.class
            .getSimpleName());
    /**
     * Set in onCreateView and released in onDestroy; unbinding clears every bound view field, so
     * no view may be touched after it.
     */
    private Unbinder unbinder;
    /**
     * These fields are bound by ButterKnife in onCreateView and stay null until then.
     */
    @BindView(R.id.settingTitleTxt)
    TextView mSettingTitleTxt;
    @BindView(R.id.cutecamtouchSwitch)
    ImageView mCutecamtouchSwitch;
    @BindView(R.id.aboutTitleTxt)
    TextView mAboutTitleTxt;
    @BindView(R.id.settingContainer)
    ViewGroup mSettingContainer;
    @BindView(R.id.aboutContainer)
    ViewGroup mAboutContainer;
    @BindView(R.id.shutterSoundSwitch)
    ImageView mShutterSoundSwitch;
    @BindView(R.id.waterMarkSwitch)
    ImageView mWaterMarkSwitch;
    @BindView(R.id.shutterVolumeSwitch)
    ImageView mShutterVolumeSwitch;
    @BindView(R.id.versionNameTxt)
    TextView mVersionNameTxt;
    @BindView(R.id.feedBackItem)
    LinearLayout mFeedBackLayout;
    @BindView(R.id.goodCommentItem)
    LinearLayout mGoodCommentLayout;
    @BindView(R.id.privacyLayout)
    LinearLayout mPrivacyLayout;
    @BindView(R.id.aboutItem)
    LinearLayout mAboutLayout;
    @BindView(R.id.adContainer)
    ViewGroup mAdContainer;
    @BindView(R.id.settingBackIcon)
    ImageView mSettingBackIcon;
    @BindView(R.id.aboutBackIcon)
    ImageView mAboutBackIcon;
    @BindView(R.id.shutterVolumeItem)
    LinearLayout mShutterVolumeLayout;
    @BindView(R.id.userLayout)
    LinearLayout mUserLayout;
    /**
     * Start values match the defaults that loadPreferences passes, and they are overwritten from
     * storage once the view exists.
     */
    private boolean shutterSoundOn = false;
    private boolean waterMarkOn = true;
    private boolean volumeShutterOn = true;
    /**
     * Saved under "page" in onSaveInstanceState and read back in onCreate, so recreation reopens
     * the same pane.
     */
    private PageType currentPage = PageType.SETTING;
    /**
     * Caches the stored "isopen" flag, which refreshCutecamTouchSwitch reloads; a toggle writes
     * its negation.
     */
    private boolean cutecamTouchOn;

    public enum PageType {
        SETTING, ABOUT
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.mediatek.camera.common.debug.LogHelper.d(logger, "[onCreate]");
        // The callback runs before super.onCreate, so it only fires if onSettingEvent was called
        // before the fragment was created.
        if (callback != null) {
            callback.handleCreate();
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("page") != null) {
                // Any saved name other than ABOUT's, including an unknown one, falls back to
                // SETTING.
                currentPage = Objects.equals(savedInstanceState.getString("page"),
                        PageType.ABOUT.name()) ? PageType.ABOUT : PageType.SETTING;
            }
        }
        com.mediatek.camera.common.debug.LogHelper.d(logger, "onCreate: mCurrentPage=" + currentPage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        com.mediatek.camera.common.debug.LogHelper.d(logger, "onCreateView() called with: " +
                "inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = ["
                + savedInstanceState + "]");
        // The view is inflated with no parent, so layout params on the XML root are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        unbinder = ButterKnife.bind(this, view);
        String versionName = "v1.21.20";
        // Drops any text before the first "v"; the literal already starts with one, so it passes
        // through unchanged.
        if (!TextUtils.isEmpty(versionName) && versionName.contains("v")) {
            versionName = versionName.substring(versionName.indexOf("v"));
        }
        mVersionNameTxt.setText(versionName);
        // When overlay permission is missing, the stored flag is forced off before the switch is
        // drawn, so the icon never shows on without permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean noOverlayPermission = !Settings.canDrawOverlays(getActivity());
            if (noOverlayPermission) {
                SharedPrefUtils.getInstance("CutecamTouch").putBoolean("isopen", false);
            }
        }
        refreshCutecamTouchSwitch();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls here write to bound views, so they must follow binding; showPage restores the
        // pane chosen in onCreate.
        loadPreferences();
        com.mediatek.camera.common.debug.LogHelper.d(logger, "onViewCreated: page=" + currentPage);
        showPage(currentPage);

        loadBannerAd();
        // Posting defers the interstitial until the container's queue runs it, after this setup
        // returns.
        mAdContainer.post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showInters("XSZDK");
            }
        });
    }

    private void loadBannerAd() {
        AdManager adManager = AdManager.getInstance();
        AdRequestParam adRequestParam = adManager.getParamByModel("BSZHF");
        // When that model code has no parameters, no banner is requested and the container stays
        // empty.
        if (adRequestParam != null) {
            adManager.loadModelBanner(getActivity(), adRequestParam.getParamList(), mAdContainer);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        com.mediatek.camera.common.debug.LogHelper.d(logger, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The page is stored by enum name, so onCreate can compare it with
            // PageType.ABOUT.name().
            outState.putString("page", currentPage.name());
        }
    }

    @Override
    public void onResume() {
        com.mediatek.camera.common.debug.LogHelper.d(logger, "[onResume]");
        // Logs the screen view first; the callback is then forwarded only after super.onResume.
        AppContext.getAnalytics().setCurrentScreen(getActivity(), "Setting_Page", null);
        super.onResume();
        if (callback != null) {
            callback.handleResume();
        }
    }

    @Override
    public void onPause() {
        com.mediatek.camera.common.debug.LogHelper.d(logger, "[onPause]");
        super.onPause();
        if (callback != null) {
            callback.handlePause();
        }
    }

    @Override
    public void onDestroy() {
        com.mediatek.camera.common.debug.LogHelper.d(logger, "[onDestroy]");
        super.onDestroy();
        // Only the container's first child is checked, and only the two AdView types are
        // destroyed; this runs before unbind, which would clear mAdContainer.
        View adView = mAdContainer.getChildAt(0);
        if (adView != null) {
            if (adView instanceof AdView) {
                ((AdView) adView).destroy();
            } else if (adView instanceof com.facebook.ads.AdView) {
                ((com.facebook.ads.AdView) adView).destroy();
            }
        }
        if (callback != null) {
            callback.handleDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void loadPreferences() {
        com.mediatek.camera.common.debug.LogHelper.d(logger, "getPreference: ");
        // When no value is stored, the defaults are shutter sound off, watermark on and volume-key
        // shutter on.
        shutterSoundOn = com.mediatek.camera.common.preference.CameraPreferences.getInstance().getBoolean("shutter_sound_key", false);
        waterMarkOn = com.mediatek.camera.common.preference.CameraPreferences.getInstance().getBoolean("water_mark_key", true);
        volumeShutterOn = com.mediatek.camera.common.preference.CameraPreferences.getInstance().getBoolean("volume_shutter_key", true);
        mShutterVolumeSwitch.setImageResource(volumeShutterOn ? R.drawable.setting_switch_on
                : R.drawable.setting_switch_off);
        mShutterSoundSwitch.setImageResource(shutterSoundOn ? R.drawable.setting_switch_on
                : R.drawable.setting_switch_off);
        mWaterMarkSwitch.setImageResource(waterMarkOn ? R.drawable.setting_switch_on
                : R.drawable.setting_switch_off);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the about pane; on the settings pane it pops the back stack; either
        // way the press is consumed. It returns false only when neither container is visible or
        // both are unbound.
        if (mAboutContainer != null && mAboutContainer.getVisibility() == View.VISIBLE) {
            showPage(PageType.SETTING);
            return true;
        } else if (mSettingContainer != null && mSettingContainer.getVisibility() == View.VISIBLE) {
            if (getActivity() != null) {
                getActivity().getFragmentManager().popBackStack();
            }
            return true;
        }
        return false;
    }

    private void refreshCutecamTouchSwitch() {
        // Reads storage rather than the field, so the field and the icon always end up matching
        // what is stored.
        cutecamTouchOn = SharedPrefUtils.getInstance("CutecamTouch").getBoolean("isopen", false);
        if (cutecamTouchOn) {
            mCutecamtouchSwitch.setImageResource(R.drawable.setting_switch_on);
        } else {
            mCutecamtouchSwitch.setImageResource(R.drawable.setting_switch_off);
        }
    }

    @OnClick({R.id.cutecamtouch, R.id.goodCommentItem, R.id.feedBackItem, R.id.settingBackIcon,
            R.id.shutterSoundSwitch, R.id.waterMarkSwitch, R.id.shutterVolumeSwitch,
            R.id.aboutBackIcon, R.id.aboutItem, R.id.privacyLayout, R.id.userLayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cutecamtouch:
                AppContext.getAnalytics().logEvent("Cutecam_touch_click", null);
                // Writes the negated cached flag and then reloads it, so cutecamTouchOn below
                // already holds the new state.
                SharedPrefUtils.getInstance("CutecamTouch").putBoolean("isopen", !cutecamTouchOn);
                refreshCutecamTouchSwitch();
                if (cutecamTouchOn) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without overlay permission, it opens the system overlay settings screen
                        // with request code 2, then reverts the flag to off and redraws the
                        // switch, so the user must tap again after granting.
                        if (!Settings.canDrawOverlays(this.getActivity())) {
                            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent, 2);
                            SharedPrefUtils.getInstance("CutecamTouch").putBoolean("isopen", false);
                            refreshCutecamTouchSwitch();
                            Toast.makeText(this.getActivity(), R.string.ql_setting, Toast.LENGTH_SHORT).show();
                        } else {
                            // With the permission held, the service is started with type 0 and a
                            // toast confirms it.
                            Intent intent = new Intent(this.getActivity(), FloatBallService.class);
                            intent.putExtra("type", 0);
                            getActivity().startService(intent);
                            Toast.makeText(this.getActivity(), R.string.ql_setting_swith, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Settings.canDrawOverlays exists only from API 23, so older releases skip
                        // the check and start the service directly.
                        Intent intent = new Intent(this.getActivity(), FloatBallService.class);
                        intent.putExtra("type", 0);
                        getActivity().startService(intent);
                        Toast.makeText(this.getActivity(), R.string.ql_setting_swith, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // When the switch is now off, the same service is started with type 1.
                    Intent intent = new Intent(this.getActivity(), FloatBallService.class);
                    intent.putExtra("type", 1);
                    getActivity().startService(intent);
                }
                break;
            case R.id.goodCommentItem:
                AppContext.getAnalytics().logEvent("support_us_click", null);
                // Any failure, including having no app to open the store page, is logged and
                // swallowed, so the tap does nothing visible.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                            "com.magicmirror.cameraplus"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("good comment", "onViewClicked: good comment", e);
                }
                break;

            case R.id.feedBackItem:
                AppContext.getAnalytics().logEvent("feed_back_click", null);
                // If no app handles the mailto address, ActivityNotFoundException is caught and a
                // toast is shown instead.
                try {
                    Uri uri = Uri.parse("mailto:feedback@mail.example");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(),
                            R.anim.slide_in_right, R.anim.slide_out_left).toBundle());
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance(getActivity()).showToast(getActivity(), R.string.no_email);
                }
                break;
            case R.id.settingBackIcon:
                com.mediatek.camera.common.debug.LogHelper.d(logger, "onViewClicked: settingBackIcon");
                // Gives the same exit as Back on the settings pane; getActivity is null once the
                // fragment is detached.
                if (getActivity() != null) {
                    getActivity().getFragmentManager().popBackStack();
                }
                break;
            case R.id.shutterSoundSwitch:
                AppContext.getAnalytics().logEvent("photo_sound_click", null);
                // Each switch flips its field, redraws its icon and persists at once, so the field
                // loaded in onViewCreated stays in step with storage.
                shutterSoundOn = !shutterSoundOn;
                if (shutterSoundOn) {
                    mShutterSoundSwitch.setImageResource(R.drawable.setting_switch_on);
                } else {
                    mShutterSoundSwitch.setImageResource(R.drawable.setting_switch_off);
                }
                com.mediatek.camera.common.preference.CameraPreferences.getInstance().putBoolean("shutter_sound_key", shutterSoundOn);
                break;
            case R.id.waterMarkSwitch:
                AppContext.getAnalytics().logEvent("water_mark_click", null);
                waterMarkOn = !waterMarkOn;
                if (waterMarkOn) {
                    mWaterMarkSwitch.setImageResource(R.drawable.setting_switch_on);
                } else {
                    mWaterMarkSwitch.setImageResource(R.drawable.setting_switch_off);
                }
                com.mediatek.camera.common.preference.CameraPreferences.getInstance().putBoolean("water_mark_key", waterMarkOn);
                break;
            case R.id.shutterVolumeSwitch:
                AppContext.getAnalytics().logEvent("volume_key_shutter_click", null);
                volumeShutterOn = !volumeShutterOn;
                mShutterVolumeSwitch.setImageResource(volumeShutterOn ? R.drawable.setting_switch_on
                        : R.drawable.setting_switch_off);
                com.mediatek.camera.common.preference.CameraPreferences.getInstance().putBoolean("volume_shutter_key", volumeShutterOn);
                break;
            case R.id.aboutItem:
                AppContext.getAnalytics().logEvent("about_click", null);
                // Swaps panes in place, and currentPage keeps the choice across recreation.
                showPage(PageType.ABOUT);
                break;
            case R.id.aboutBackIcon:
                com.mediatek.camera.common.debug.LogHelper.d(logger, "onViewClicked: aboutBackIcon");
                showPage(PageType.SETTING);
                break;
            case R.id.privacyLayout:
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                // Privacy and user pages open as separate activities, and this fragment keeps its
                // current pane.
                startActivity(intent);
                break;
            case R.id.userLayout:
                Intent intent2 = new Intent(getActivity(), UserActivity.class);
                startActivity(intent2);
                break;

            default:
                break;
        }
    }

    public void showPage(PageType page) {
        // Records the page first so that any later save stores the visible pane; the containers
        // must be bound, so calls are valid only between onCreateView and onDestroy.
        currentPage = page;
        switch (page) {
            case ABOUT:
                mAboutContainer.setVisibility(View.VISIBLE);
                mSettingContainer.setVisibility(View.GONE);
                break;
            case SETTING:
                mAboutContainer.setVisibility(View.GONE);
                mSettingContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public synchronized void onEvent(com.mediatek.camera.common.event.SettingEvent event) {

    }

    public synchronized void onEventEnd(com.mediatek.camera.common.event.SettingEvent event) {

    }

    /**
     * Settings are always reported as enabled.
     */
    public synchronized boolean isSettingEnabled() {
        return true;
    }

    public synchronized void onReset() {

    }

    /**
     * Receives lifecycle events: handleCreate fires before super.onCreate, the other three after
     * their super calls, and handleDestroy after the banner is destroyed but before the views are
     * unbound.
     */
    public interface LifecycleCallback {
        void handleCreate();

        void handleResume();

        void handlePause();

        void handleDestroy();
    }

    private LifecycleCallback callback;

    /**
     * Holds a single callback and replaces any earlier one; null turns forwarding off.
     */
    public void onSettingEvent(LifecycleCallback callback) {
        this.callback = callback;
    }
}
