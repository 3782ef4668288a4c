package com.mediatek.camera.ui;

import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.utils.CameraUtil;

/**
 * Effect holder is used to hold effect view,effect view is the fusion of view.
 */
class EffectViewHolder extends AbstractViewManager {
    private ViewGroup effectContainer;
    private View effectView;


    /**
     * Constructor of EffectViewHolder.
     * @param app        The Apps.
     * @param parentView The parent view of effect indicator view.
     */
    public EffectViewHolder(IApp app, ViewGroup parentView) {
        super(app, parentView);
    }

    @Override
    protected View getView() {
        // Caches the container; refreshEffect uses it, so getView must have run first.
        effectContainer = (ViewGroup) mParentView.findViewById(R.id.effect);
        return effectContainer;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(effectView != null) {
            effectView.setEnabled(enabled);
        }
    }

    /**
     * Sets the view that is shown in the effect container.
     *
     * @param effectView The effect view.
     */
    public synchronized void setEffectView(View effectView) {
        // Only stores the view; nothing is shown until refreshEffect.
        this.effectView = effectView;
    }

    /**
     * Re-adds the effect view to the container, rotated to the current orientation.
     */
    public synchronized void refreshEffect() {
        // Clearing first detaches the view if it is already in the container, since adding a view
        // that already has a parent throws.
        effectContainer.removeAllViews();
        if (effectView != null) {
            int orientation = mApp.getOrientation();
            CameraUtil.rotateViewOrientation(mApp.getActivity(), effectView, orientation, false);
            effectContainer.addView(effectView);
        }
    }
}
