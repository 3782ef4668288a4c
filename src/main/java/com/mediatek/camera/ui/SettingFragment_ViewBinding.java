/*
 * The constructor fills the fragment's view fields from source and attaches one debounced listener
 * per clickable view, each calling the same onViewClicked. The binding keeps the fragment and
 * those views so that unbind can null the same fields and detach the same listeners. The
 * constructor is marked for the UI thread, and a subclass overriding unbind must call this one.
 */
package com.mediatek.camera.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mediatek.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the SettingFragment fields and routes the clicks of the views named in its @OnClick to
 * onViewClicked; unbind reverses this and may be called only once.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; that null is how a repeated unbind is detected.
   */
  private SettingFragment target;

  /**
   * The views that got a click listener, kept so unbind can detach exactly these without looking
   * them up again.
   */
  private final List<View> clickViews = new ArrayList<>();

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source or the view has another
    // type, so a layout change fails here at bind time rather than later.
    target.mSettingTitleTxt = Utils.findRequiredViewAsType(source, R.id.settingTitleTxt, "field 'mSettingTitleTxt'", TextView.class);
    target.mCutecamtouchSwitch = Utils.findRequiredViewAsType(source, R.id.cutecamtouchSwitch, "field 'mCutecamtouchSwitch'", ImageView.class);
    target.mAboutTitleTxt = Utils.findRequiredViewAsType(source, R.id.aboutTitleTxt, "field 'mAboutTitleTxt'", TextView.class);
    target.mSettingContainer = Utils.findRequiredViewAsType(source, R.id.settingContainer, "field 'mSettingContainer'", ViewGroup.class);
    target.mAboutContainer = Utils.findRequiredViewAsType(source, R.id.aboutContainer, "field 'mAboutContainer'", ViewGroup.class);
    target.mShutterSoundSwitch = Utils.findRequiredViewAsType(source, R.id.shutterSoundSwitch, "field 'mShutterSoundSwitch'", ImageView.class);
    target.mWaterMarkSwitch = Utils.findRequiredViewAsType(source, R.id.waterMarkSwitch, "field 'mWaterMarkSwitch'", ImageView.class);
    target.mShutterVolumeSwitch = Utils.findRequiredViewAsType(source, R.id.shutterVolumeSwitch, "field 'mShutterVolumeSwitch'", ImageView.class);
    target.mVersionNameTxt = Utils.findRequiredViewAsType(source, R.id.versionNameTxt, "field 'mVersionNameTxt'", TextView.class);
    target.mFeedBackLayout = Utils.findRequiredViewAsType(source, R.id.feedBackItem, "field 'mFeedBackLayout'", LinearLayout.class);
    target.mGoodCommentLayout = Utils.findRequiredViewAsType(source, R.id.goodCommentItem, "field 'mGoodCommentLayout'", LinearLayout.class);
    target.mPrivacyLayout = Utils.findRequiredViewAsType(source, R.id.privacyLayout, "field 'mPrivacyLayout'", LinearLayout.class);
    target.mAboutLayout = Utils.findRequiredViewAsType(source, R.id.aboutItem, "field 'mAboutLayout'", LinearLayout.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'mAdContainer'", ViewGroup.class);
    target.mSettingBackIcon = Utils.findRequiredViewAsType(source, R.id.settingBackIcon, "field 'mSettingBackIcon'", ImageView.class);
    target.mAboutBackIcon = Utils.findRequiredViewAsType(source, R.id.aboutBackIcon, "field 'mAboutBackIcon'", ImageView.class);
    target.mShutterVolumeLayout = Utils.findRequiredViewAsType(source, R.id.shutterVolumeItem, "field 'mShutterVolumeLayout'", LinearLayout.class);
    target.mUserLayout = Utils.findRequiredViewAsType(source, R.id.userLayout, "field 'mUserLayout'", LinearLayout.class);

    // Clicks are bound by id apart from the fields: cutecamtouch gets a click while its field
    // reads cutecamtouchSwitch, and several field views, such as settingContainer and adContainer,
    // get no listener.
    int[] clickIds = {R.id.cutecamtouch, R.id.goodCommentItem, R.id.feedBackItem, R.id.settingBackIcon,
        R.id.shutterSoundSwitch, R.id.waterMarkSwitch, R.id.shutterVolumeSwitch,
        R.id.aboutBackIcon, R.id.aboutItem, R.id.privacyLayout, R.id.userLayout};
    for (int id : clickIds) {
      // The description string only names the handler in the exception thrown when the id is
      // missing.
      View view = Utils.findRequiredView(source, id, "method 'onViewClicked'");
      clickViews.add(view);
      // The debouncing listener ignores taps that arrive before its posted reset runs on the main
      // thread, so a fast double tap reaches onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // A second call finds target already null and throws, since the fields were cleared the first
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the fragment reference before clearing, so the binding no longer holds it and any
    // later call trips the check above.
    this.target = null;

    target.mSettingTitleTxt = null;
    target.mCutecamtouchSwitch = null;
    target.mAboutTitleTxt = null;
    target.mSettingContainer = null;
    target.mAboutContainer = null;
    target.mShutterSoundSwitch = null;
    target.mWaterMarkSwitch = null;
    target.mShutterVolumeSwitch = null;
    target.mVersionNameTxt = null;
    target.mFeedBackLayout = null;
    target.mGoodCommentLayout = null;
    target.mPrivacyLayout = null;
    target.mAboutLayout = null;
    target.mAdContainer = null;
    target.mSettingBackIcon = null;
    target.mAboutBackIcon = null;
    target.mShutterVolumeLayout = null;
    target.mUserLayout = null;

    // The anonymous listeners capture the fragment, so detaching them stops taps from reaching it
    // after unbind.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    // Emptied so the binding also lets go of the view references.
    clickViews.clear();
  }
}
