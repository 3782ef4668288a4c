/*
 * Turns raw touches on a view into gesture callbacks and offers them to registered
 * OnGestureListeners in priority order. A view installs the listener from getTouchListener, and
 * each event goes to GestureHandler. Its detectors call back into DetectorCallback, which converts
 * platform events to the listener interface, often to just x and y, and passes them to
 * ListenerBroadcast. The broadcaster walks the PriorityMap that register and unregister change and
 * stops at the first listener that returns true, so earlier listeners can keep a gesture from
 * later ones. Press and release events from PressTracker reach listeners as onDown and onUp.
 */
package com.mediatek.camera.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mediatek.camera.common.AppUiListener.OnGestureListener;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.PriorityMap;

import java.util.Map;

public class GestureManager {
    private static final LogUtil.Tag TAG = new LogUtil.Tag(GestureManager
            .class.getSimpleName());
    /**
     * Shared by every DetectorCallback method; it reads the listeners map at the moment of each
     * call, so registration changes take effect on the next event.
     */
    private ListenerBroadcast broadcaster;
    private GestureHandler gestureHandler;
    /**
     * The iteration order of this map, as set by PriorityMap, decides which listener is asked
     * first.
     */
    private PriorityMap<Integer, OnGestureListener> listeners =
            new PriorityMap<>(true);

    public GestureManager(Context context) {
        this.gestureHandler = new GestureHandler(context, new DetectorCallback());
        this.broadcaster = new ListenerBroadcast();
    }

    /**
     * The key is made of the priority and a registration sequence number, not the listener, so
     * each call adds an entry and the same listener registered twice is held twice.
     */
    public void register(OnGestureListener listener, int priority) {
        LogHelper.debug(TAG, "registerGestureListener: ");
        if (listener == null) {
            LogHelper.error(TAG, "registerGestureListener error " +
                    "[why null]");
        }
        assert listener != null;
        listeners.put(PriorityMap.getPriorityKey(priority, listener), listener);
    }

    public void unregister(OnGestureListener listener) {
        if (listener == null) {
            LogHelper.error(TAG, "unregisterGestureListener error " +
                    "[why null]");
        }
        // Each call removes at most one entry, the key found by findKey, so a listener registered
        // twice needs two unregister calls.
        if (listeners.containsValue(listener)) {
            listeners.remove(listeners.findKey(listener));
        }
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Returning true consumes the touch, so the view keeps delivering the move and up events of
     * the same gesture. A false return on ACTION_DOWN would stop them.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            gestureHandler.onTouchEvent(event);
            return true;
        }
    };

    private class ListenerBroadcast implements OnGestureListener {
        /**
         * Every broadcaster method asks listeners in map order and returns true at the first one
         * that consumes the call, so later listeners never see it. With listeners A then B, if
         * A.onDown returns true, B is skipped; if both return false, the result is false.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onDown(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent event) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onUp(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(float eventX, float eventY) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onSingleTapUp(eventX, eventY)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(float eventX, float eventY) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onSingleTapConfirmed(eventX, eventY)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(float eventX, float eventY) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onDoubleTap(eventX, eventY)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onScale(detector)) {
                    return true;
                }
            }
            // The scale methods return true even when no listener consumed the call. On
            // onScaleBegin this keeps the scale gesture going, and on onScale it makes the
            // detector measure the next factor from the current span.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onScaleBegin(detector)) {
                    return true;
                }
            }
            return true;
        }

        @Override
        public boolean onScaleEnd(ScaleGestureDetector detector) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onScaleEnd(detector)) {
                    return true;
                }
            }
            // DetectorCallback.onScaleEnd drops this result, since the platform callback it
            // implements returns nothing.
            return true;
        }

        @Override
        public boolean onLongPress(float eventX, float eventY) {
            for (Map.Entry<Integer, OnGestureListener> entry
                    : listeners.entrySet()) {
                OnGestureListener listener = entry.getValue();
                if (listener != null && listener.onLongPress(eventX, eventY)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adapts the platform callbacks raised by GestureHandler to the broadcaster. Tap, double-tap
     * and long-press events are reduced to their x and y, while down, move, fling and scale events
     * pass through whole.
     */
    private class DetectorCallback implements GestureHandler.GestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogHelper.debug(TAG, "onSingleTapConfirmed: ");
            return broadcaster.onSingleTapConfirmed(e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogHelper.debug(TAG, "onDoubleTap: ");
            return broadcaster.onDoubleTap(e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            LogHelper.debug(TAG, "onDoubleTapEvent: ");
            // Listeners are told once through onDoubleTap; the events within the double tap are
            // not passed on.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            LogHelper.debug(TAG, "onDown: ");
            return broadcaster.onDown(e);
        }

        /**
         * onShowPress is only logged; listeners get no callback for it.
         */
        @Override
        public void onShowPress(MotionEvent e) {

            LogHelper.debug(TAG, "onShowPress: ");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogHelper.debug(TAG, "onSingleTapUp: ");
            return broadcaster.onSingleTapUp(e.getX(), e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogHelper.debug(TAG, "onScroll: ");
            return broadcaster.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            LogHelper.debug(TAG, "onLongPress: ");
            // The platform long-press callback returns nothing, so whether a listener consumed the
            // long press is discarded.
            broadcaster.onLongPress(e.getX(), e.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogHelper.debug(TAG, "onFling: ");
            return broadcaster.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            LogHelper.debug(TAG, "onScale: ");
            return broadcaster.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            LogHelper.debug(TAG, "onScaleBegin: ");
            return broadcaster.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogHelper.debug(TAG, "onScaleEnd: ");
            broadcaster.onScaleEnd(detector);
        }

        @Override
        public void onRelease(MotionEvent event) {
            LogHelper.debug(TAG, "onUpEvent: ");
            // A release from PressTracker is delivered to listeners as onUp; its result goes
            // nowhere.
            broadcaster.onUp(event);
        }

        @Override
        public void onPress(MotionEvent event) {
            LogHelper.debug(TAG, "onDownEvent: ");
            // On the first finger down, listeners receive onDown twice: first from the gesture
            // detector's onDown and then from this press callback, because GestureHandler feeds
            // the gesture detector before PressTracker.
            broadcaster.onDown(event);
        }
    }
}
