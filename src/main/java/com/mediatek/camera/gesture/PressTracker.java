/*
 * Reduces touch actions to a pressed or released state and reports only the changes of that state
 * to its PressListener.
 */
package com.mediatek.camera.gesture;

import android.view.MotionEvent;

class PressTracker {

    private boolean pressed;

    private PressListener listener;

    PressTracker(PressListener listener) {
        this.listener = listener;
    }

    private void setPressed(boolean pressed, MotionEvent event) {
        // Repeats are dropped, so a second finger going down while already pressed gives no new
        // onPress.
        if (pressed == this.pressed) {
            return;
        }
        this.pressed = pressed;
        if (pressed) {
            listener.onPress(event);
        } else {
            listener.onRelease(event);
        }
    }

    void onTouchEvent(MotionEvent event) {
        // ACTION_POINTER_UP falls to the default case, so with two fingers down, release fires
        // only on the final ACTION_UP or on a cancel.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                setPressed(true, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false, event);
                break;
            default:
                break;
        }
    }

    public interface PressListener {

        void onPress(MotionEvent event);

        void onRelease(MotionEvent event);
    }

}
