/*
 * Feeds each touch event to three detectors: the platform gesture detector, the platform scale
 * detector and PressTracker. Every callback they raise is forwarded to the single GestureListener
 * given at construction. The three private callback classes only translate detector callbacks into
 * calls on that listener and pass return values back unchanged, so the listener decides which
 * gestures are consumed. GestureListener joins the platform gesture, double-tap and scale
 * interfaces with PressListener so one object can receive all of them.
 */
package com.mediatek.camera.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Responsible for Gesture processing, including single-click, double-click, long hold,
 * drag, throw, zoom, etc. The effect is based on Android's original behavior.
 */

public class GestureHandler {
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private PressTracker pressTracker;
    private GestureListener listener;

    GestureHandler(Context context, GestureListener listener) {
        this.listener = listener;
        // GestureCallback extends SimpleOnGestureListener, which also implements the double-tap
        // interface, so the detector registers it for double-tap and confirmed single-tap
        // callbacks too.
        this.gestureDetector = new GestureDetector(
                context, new GestureCallback(), null, true);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleCallback());
        this.pressTracker = new PressTracker(new PressCallback());
    }

    /**
     * Every event goes to all three detectors in this order, so for one event the gesture
     * callbacks run before the scale and press callbacks. Their return values are ignored here.
     */
    void onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        this.pressTracker.onTouchEvent(event);
    }

    private class ScaleCallback extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The return value goes back to the scale detector; true tells it the factor was used
            // and the next factor is measured from this point.
            return listener.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return listener.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            listener.onScaleEnd(detector);
        }
    }

    private class GestureCallback extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return listener.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            listener.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return listener.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return listener.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            listener.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return listener.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return listener.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return listener.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return listener.onSingleTapConfirmed(e);
        }
    }

    private class PressCallback implements PressTracker.PressListener {
        @Override
        public void onPress(MotionEvent event) {
            listener.onPress(event);
        }

        @Override
        public void onRelease(MotionEvent event) {
            listener.onRelease(event);
        }
    }

    public interface GestureListener extends GestureDetector.OnDoubleTapListener,
            GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
            PressTracker.PressListener {
    }

}
