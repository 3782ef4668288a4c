/*
 * A SeekBar that draws its current progress as white, centred text above the thumb while
 * setSeeking(true) is in force. Each toggle of the flag forces a redraw.
 */
package com.zenlanix.camera.beautyfacemode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The beauty level slider (0..10). While the user drags it, the level is drawn above the thumb.
 */
public class SeekBarWithIndicator extends SeekBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mSeeking;

    public SeekBarWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the text size follows the user's font scale.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSeeking(boolean seeking) {
        mSeeking = seeking;
        // Redraws so the number appears or goes away at once, not only at the next progress
        // change.
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSeeking && getThumb() != null) {
            // Thumb bounds do not include the padding, so the padding is added back and the thumb
            // offset taken off to centre over the thumb. The baseline sits one descent above the
            // thumb's top so the text clears it.
            canvas.drawText(String.valueOf(getProgress()), getPaddingLeft() + getThumb().getBounds().centerX() - getThumbOffset(),
                    getThumb().getBounds().top + getPaddingTop() - mPaint.descent(), mPaint);
        }
    }
}
