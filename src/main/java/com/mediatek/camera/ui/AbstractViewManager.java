/*
 * Base for camera screen parts. onCreate asks the subclass for its view and registers for
 * orientation changes; after that, the enable, visibility and rotation calls act on that view.
 * Before onCreate the view is null and those calls do nothing, and the resume, pause and destroy
 * hooks are empty here.
 */
package com.mediatek.camera.ui;

import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.utils.CameraUtil;

/**
 * A part of the camera screen built on a view found under the parent view in onCreate, and turned
 * with the device.
 */
public abstract class AbstractViewManager implements UiComponent, IApp.OnOrientationChangeListener {
    protected IApp mApp;
    protected ViewGroup mParentView;
    private View mView;

    public AbstractViewManager(IApp app, ViewGroup parentView) {
        mApp = app;
        mParentView = parentView;
    }

    protected abstract View getView();

    @Override
    public void onCreate() {
        mView = getView();
        mApp.registerOnOrientationChangeListener(this);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mView != null) {
            mView.setEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (mView != null) {
            mView.setVisibility(visibility);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        updateViewOrientation();
    }

    protected void updateViewOrientation() {
        if (mView != null) {
            // Uses the app's current orientation rather than the callback argument, and turns
            // without animation.
            CameraUtil.rotateViewOrientation(mApp.getActivity(), mView, mApp.getOrientation(), false);
        }
    }
}
