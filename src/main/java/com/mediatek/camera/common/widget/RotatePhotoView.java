/*
 * Measures itself to the largest box with the photo's aspect ratio inside the space ImageView
 * measured; setPhotoSize stores the size and asks for a layout, which reruns onMeasure.
 */
package com.mediatek.camera.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.mediatek.camera.common.utils.Size;

/**
 * Shows a photo at its own aspect ratio inside the space it is given.
 */
public class RotatePhotoView extends RotateImageView {
    private Size mPhotoSize;

    public RotatePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoSize(Size size) {
        mPhotoSize = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPhotoSize == null || mPhotoSize.getWidth() == 0 || mPhotoSize.getHeight() == 0) {
            return;
        }
        int width = getMeasuredWidth();
        // Fits to the width first: 1080 wide with a 4000x3000 photo gives 810 high, and only when
        // that is too tall does the height bind instead.
        int height = width * mPhotoSize.getHeight() / mPhotoSize.getWidth();
        if (height > getMeasuredHeight()) {
            height = getMeasuredHeight();
            width = height * mPhotoSize.getWidth() / mPhotoSize.getHeight();
        }
        setMeasuredDimension(width, height);
    }
}
