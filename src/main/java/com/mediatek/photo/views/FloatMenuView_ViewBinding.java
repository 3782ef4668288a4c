/*
 * Connects FloatMenuView to its inflated layout: the constructor looks up seven views by id,
 * stores each in the matching field of the target and routes its clicks to the target's
 * onViewClicked through a debouncing listener. A reference to every view is kept here so unbind
 * can clear the target's fields and detach those listeners. ButterKnife.bind(this) in
 * FloatMenuView's initView creates this object, so the layout must already be inflated by then.
 */
package com.mediatek.photo.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.huantansheng.easyphotos.ui.widget.PressedTextView;
import com.mediatek.camera.R;

public class FloatMenuView_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private FloatMenuView target;

  /**
   * These view references exist only so unbind can remove the click listeners set on them.
   */
  private View viewFloatShop;

  private View viewFloatCollage;

  private View viewFloatCamera;

  private View viewFloatAlbum;

  private View viewFloatEdit;

  private View viewFloatcRl;

  private View viewFloatcFl;

  /**
   * findRequiredView throws if an id is missing from source, and castView throws if the view has
   * another type; the description strings name the field and method in those messages.
   */
  @UiThread
  public FloatMenuView_ViewBinding(final FloatMenuView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.float_shop, "field 'floatShop' and method 'onViewClicked'");
    target.floatShop = Utils.castView(view, R.id.float_shop, "field 'floatShop'", PressedTextView.class);
    viewFloatShop = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable it posts to the main
    // thread has run, so a fast double tap does not launch two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.float_collage, "field 'floatCollage' and method 'onViewClicked'");
    target.floatCollage = Utils.castView(view, R.id.float_collage, "field 'floatCollage'", PressedTextView.class);
    viewFloatCollage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.float_camera, "field 'floatCamera' and method 'onViewClicked'");
    target.floatCamera = Utils.castView(view, R.id.float_camera, "field 'floatCamera'", PressedTextView.class);
    viewFloatCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.float_album, "field 'floatAlbum' and method 'onViewClicked'");
    target.floatAlbum = Utils.castView(view, R.id.float_album, "field 'floatAlbum'", PressedTextView.class);
    viewFloatAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.float_edit, "field 'floatEdit' and method 'onViewClicked'");
    target.floatEdit = Utils.castView(view, R.id.float_edit, "field 'floatEdit'", PressedTextView.class);
    viewFloatEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.floatc_Rl, "field 'floatcRl' and method 'onViewClicked'");
    target.floatcRl = Utils.castView(view, R.id.floatc_Rl, "field 'floatcRl'", RelativeLayout.class);
    viewFloatcRl = view;
    // Setting a listener makes floatcRl clickable, so taps on the panel are consumed here instead
    // of reaching floatcFl.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.floatc_Fl, "field 'floatcFl' and method 'onViewClicked'");
    target.floatcFl = Utils.castView(view, R.id.floatc_Fl, "field 'floatcFl'", FrameLayout.class);
    viewFloatcFl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatMenuView target = this.target;
    // unbind may run only once: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floatShop = null;
    target.floatCollage = null;
    target.floatCamera = null;
    target.floatAlbum = null;
    target.floatEdit = null;
    target.floatcRl = null;
    target.floatcFl = null;

    // Removing the listeners drops their references to target, so the menu view is not held
    // through its own child views.
    viewFloatShop.setOnClickListener(null);
    viewFloatShop = null;
    viewFloatCollage.setOnClickListener(null);
    viewFloatCollage = null;
    viewFloatCamera.setOnClickListener(null);
    viewFloatCamera = null;
    viewFloatAlbum.setOnClickListener(null);
    viewFloatAlbum = null;
    viewFloatEdit.setOnClickListener(null);
    viewFloatEdit = null;
    viewFloatcRl.setOnClickListener(null);
    viewFloatcRl = null;
    viewFloatcFl.setOnClickListener(null);
    viewFloatcFl = null;
  }
}
