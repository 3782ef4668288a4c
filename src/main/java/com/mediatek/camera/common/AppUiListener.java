/*
 * Groups the camera screen's touch callbacks under one interface, whose OnGestureListener covers
 * presses, taps, drags, flings, long presses and pinch scaling.
 */
package com.mediatek.camera.common;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Listeners of the camera screen's touches.
 */
public interface AppUiListener {
    /**
     * Gestures in the touched view's coordinates; returning true consumes the gesture.
     */
    interface OnGestureListener {
        boolean onDown(MotionEvent event);

        boolean onUp(MotionEvent event);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * Tap callbacks receive only the touch point's x and y, not the MotionEvent.
         */
        boolean onSingleTapUp(float x, float y);

        boolean onSingleTapConfirmed(float x, float y);

        boolean onDoubleTap(float x, float y);

        /**
         * The three scale callbacks receive the framework's ScaleGestureDetector, which carries
         * the current scale factor and focus point.
         */
        boolean onScale(ScaleGestureDetector scaleGestureDetector);

        boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector);

        boolean onScaleEnd(ScaleGestureDetector scaleGestureDetector);

        boolean onLongPress(float x, float y);
    }
}
