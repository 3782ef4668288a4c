/*
 * Connects StickerManageActivity's annotated fields to views in the given layout and routes taps
 * on the back, select-all and delete views to onViewClicked. Each lookup throws at bind time if
 * its id is missing from the layout. unbind reverses both the field assignments and the click
 * listeners.
 */
package com.mediatek.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StickerManageActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; set to null once unbound.
   */
  private StickerManageActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners later.
   */
  private View ivBackView;
  private View selectAllView;
  private View btnDeleteView;

  @UiThread
  public StickerManageActivity_ViewBinding(StickerManageActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error thrown when the view is missing or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.ivBack, "field 'mIvBack'", ImageView.class);
    ivBackView = view;
    // ButterKnife's debouncing listener collapses rapid repeated taps before onViewClicked is
    // called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.selectAll, "field 'mSelectAll' and method 'onViewClicked'");
    target.mSelectAll = Utils.castView(view, R.id.selectAll, "field 'mSelectAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mCuteRecycler = Utils.findRequiredViewAsType(source, R.id.cuteRecycler, "field 'mCuteRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'mBtnDelete' and method 'onViewClicked'");
    target.mBtnDelete = Utils.castView(view, R.id.btnDelete, "field 'mBtnDelete'", TextView.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mDeleteBg = Utils.findRequiredViewAsType(source, R.id.deleteBg, "field 'mDeleteBg'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerManageActivity target = this.target;
    // A second call throws, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mSelectAll = null;
    target.mCuteRecycler = null;
    target.mBtnDelete = null;
    target.mDeleteBg = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
