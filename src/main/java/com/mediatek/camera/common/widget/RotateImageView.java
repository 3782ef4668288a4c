package com.mediatek.camera.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps its picture upright while the device turns.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns against the device: a device at 90 degrees gives the view -90, which keeps the picture
     * upright.
     */
    public void setOrientation(int degree, boolean animation) {
        if (animation) {
            animate().rotation(-degree).start();
        } else {
            setRotation(-degree);
        }
    }
}
