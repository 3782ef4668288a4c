/*
 * Draws a looping animation: a ball steps right to left across the view in ten frames with a full
 * tail behind it, then holds still while the tail slides past it and is clipped away, and the
 * cycle repeats. Sizes and path are fixed at construction; startAnimation and stopAnimation only
 * flip the flag that onDraw checks before rescheduling itself every 50 ms.
 */
package com.mediatek.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.mediatek.camera.R;
import com.mediatek.camera.feature.setting.picturesize.PictureSizeHelper;

public class FilterAnimView extends View {
    private int mBallWidth;
    private int mTailWidth;
    private int mViewHeight;
    private int mStepIndex = 0;
    private int mReturnStep = 1;
    private int mStartPos;
    private int mStep;
    private ClipDrawable mTailDrawable;
    private Drawable mBallDrawable;

    private Rect mBallBounds;
    private Rect mTailBounds;

    private boolean mRunning = false;
    private boolean isReturning = false;

    private int mBaseBallSize;

    public FilterAnimView(Context context) {
        super(context);
        init();
    }

    public FilterAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Sizes scale against a 480 dpi base, so at 480 dpi the ball is 113 px and the tail 715
        // px.
        mBaseBallSize = (int) (113 * densityDpi / 480f);
        mViewHeight = mBaseBallSize;
        mBallWidth = mBaseBallSize;
        Log.d("FilterAnimView", "init: mBallWidth=" + mBallWidth);

        mTailWidth = (int) (715 * densityDpi /480f);

        int endPos = mBallWidth * 2;
        mStartPos = PictureSizeHelper.SCREEN_WIDTH - mBallWidth * 2;
        // The ball moves in ten equal steps from two ball widths inside the right edge to two ball
        // widths from the left; a 1080 px screen at 480 dpi gives start 854, end 226 and a step of
        // 628 / 10, truncated to 62.
        mStep = (mStartPos - endPos) / 10;
        Log.d("FilterAnimView", "init: mStartPos=" + mStartPos + ",mEndPos=" + endPos + ",mStep="
                + mStep);

        mBallDrawable = getResources().getDrawable(R.drawable.filter_animation_ball);
        mTailDrawable =
                (ClipDrawable) getResources().getDrawable(R.drawable.filter_animation_clip_tail);
        mBallBounds = new Rect();
        mTailBounds = new Rect();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        Log.d("FilterAnimView", "onMeasure: measure width=" + measureWidth);
        // Height is always the ball height, whatever the spec's mode; only the width comes from
        // the spec.
        setMeasuredDimension(measureWidth, mViewHeight);
    }

    /**
     * Sets the flag and asks for the first frame; onDraw then reschedules itself.
     */
    void startAnimation() {
        mRunning = true;
        invalidate();
    }

    /**
     * Counters are not reset, so a later start resumes mid-cycle; the frame already posted returns
     * early and posts no more.
     */
    void stopAnimation() {
        if (mRunning) {
            mRunning = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }
        int ballLeft = mStartPos - (mStep * mStepIndex);
        int ballRight = ballLeft + mBallWidth;
        mBallBounds.set(ballLeft, 0, ballRight, mViewHeight);
        if (!isReturning) {
            int level = 10000;
            mTailBounds.set(ballLeft + mBallWidth / 2, 0, ballRight + mTailWidth, mViewHeight);
            // 10000 is the ClipDrawable maximum, so the whole tail is shown while the ball moves.
            mTailDrawable.setLevel(level);
        } else {
            // The tail keeps moving on after the ball stopped and is clipped until it is gone.
            int tailLeft = ballLeft + mBallWidth / 2 - mReturnStep * mStep;
            mReturnStep++;
            // The return ends once mReturnStep * mStep reaches the tail width (with 62 and 715
            // that is step 12, since 744 >= 715); the tail is clamped to level 0 and the counters
            // reset so the cycle restarts.
            if (tailLeft + mTailWidth <= ballLeft + mBallWidth / 2) {
                tailLeft = ballLeft + mBallWidth / 2 - mTailWidth;
                isReturning = false;
                mStepIndex = 0;
                mReturnStep = 1;
            }
            // This is the share of the tail still right of the ball centre, so the first return
            // frame gives (715 - 62) / 715 * 10000 = 9132.
            int level = (int) ((tailLeft + mTailWidth - ballLeft - mBallWidth / 2) /
                    (float) mTailWidth * 10000);
            Log.d("FilterAnimView", "onDraw: reachEnd level=" + level);
            mTailDrawable.setLevel(level);
            mTailBounds.set(tailLeft, 0, tailLeft + mTailWidth, mViewHeight);
        }
        // The index stays at 10 for the whole return, which holds the ball at its end position.
        if (mStepIndex >= 10) {
            isReturning = true;
        } else {
            mStepIndex++;
        }
        mBallDrawable.setBounds(mBallBounds);
        mTailDrawable.setBounds(mTailBounds);
        mTailDrawable.draw(canvas);
        mBallDrawable.draw(canvas);

        postInvalidateDelayed(50);
    }

}
