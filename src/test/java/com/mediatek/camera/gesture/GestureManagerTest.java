/*
 * Checks that GestureManager passes a tap to its listeners in priority order, lowest number first,
 * and stops at the first listener that returns true. Listener logs each tap to the shared calls
 * list, which the asserts compare as text.
 */
package com.mediatek.camera.gesture;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mediatek.camera.common.AppUiListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureManagerTest {
    /**
     * Log shared by all listeners, kept in call order and cleared between phases.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * With priorities 1, 5 and 9, first logs the tap and declines it, then taker logs it and takes
     * it, so late never sees it. Moved to priority 0, late comes first and takes the tap alone.
     */
    @Test
    public void aTapGoesToTheListenersInPriorityOrderUntilOneTakesIt() {
        GestureManager manager = new GestureManager(RuntimeEnvironment.getApplication());
        Listener late = new Listener("late", true);
        manager.register(late, 9);
        manager.register(new Listener("taker", true), 5);
        manager.register(new Listener("first", false), 1);
        tap(manager, 40, 60);
        assertEquals("[first tap 40,60, taker tap 40,60]", calls.toString());

        calls.clear();
        manager.unregister(late);
        manager.register(late, 0);
        tap(manager, 1, 2);
        assertEquals("[late tap 1,2]", calls.toString());
    }

    /**
     * Sends a down and an up at one point, 50 ms apart, through the manager's touch listener, with
     * a null view.
     */
    private static void tap(GestureManager manager, float x, float y) {
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener touch = manager.getTouchListener();
        touch.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch.onTouch(null, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Records only single taps and returns its fixed consumes flag; every other callback declines.
     */
    private class Listener implements AppUiListener.OnGestureListener {
        private final String name;
        private final boolean consumes;

        Listener(String name, boolean consumes) {
            this.name = name;
            this.consumes = consumes;
        }

        @Override
        public boolean onSingleTapUp(float x, float y) {
            calls.add(name + " tap " + (int) x + "," + (int) y);
            return consumes;
        }

        public boolean onDown(MotionEvent event) { return false; }
        public boolean onUp(MotionEvent event) { return false; }
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) { return false; }
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) { return false; }
        public boolean onSingleTapConfirmed(float x, float y) { return false; }
        public boolean onDoubleTap(float x, float y) { return false; }
        public boolean onScale(ScaleGestureDetector d) { return false; }
        public boolean onScaleBegin(ScaleGestureDetector d) { return false; }
        public boolean onScaleEnd(ScaleGestureDetector d) { return false; }
        public boolean onLongPress(float x, float y) { return false; }
    }
}
