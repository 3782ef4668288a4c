/*
 * Shows a one-time filter hint animation that covers the screen and is dismissed by a leftward
 * swipe. A persisted "show_filter_anim" flag in DataStore, true by default, gates show. hide stops
 * the animation, clears that flag so the hint does not return, and hides the container. The
 * container consumes every touch and feeds it to a GestureDetector whose listener accumulates
 * scroll distance for each gesture.
 */
package com.mediatek.camera.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.utils.DataStore;

public class FilterSwipeController {
    private static final LogUtil.Tag
            logger = new LogUtil.Tag(FilterSwipeController.class.getSimpleName());
    private IApp host;
    private ViewGroup filterContainer;
    private FilterAnimView animView;
    /**
     * Tracks whether the hint is on screen, for callers that poll isFilterShown.
     */
    private boolean filterShown = false;

    FilterSwipeController(IApp host, ViewGroup parentView) {
        this.host = host;
        this.filterContainer = host.getActivity().findViewById(R.id.filterAnimation);
        animView = filterContainer.findViewById(R.id.animView);
        final GestureDetector detector = new GestureDetector(this.host.getActivity(), new FilterGestureListener());
        filterContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch is consumed so nothing beneath the hint reacts while it is visible.
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    /**
     * Shows the hint and starts its animation until it has once been swiped away.
     */
    public void show() {
        if (!DataStore.getInstance().getBoolean("show_filter_anim", true)) {
            return;
        }
        filterShown = true;
        filterContainer.setVisibility(View.VISIBLE);
        animView.startAnimation();
    }

    public void hide() {
        animView.stopAnimation();
        DataStore.getInstance().putBoolean("show_filter_anim", false);
        filterShown = false;
        filterContainer.setVisibility(View.GONE);
    }

    public boolean isFilterShown() {
        return filterShown;
    }

    class FilterGestureListener implements GestureDetector.OnGestureListener {
        private float totalDx;
        private float totalDy;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Each new gesture starts the accumulated distances from zero.
            totalDy = totalDx = 0;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogHelper.d(logger,"onScroll: ");
            // Multi-finger gestures are ignored so pinches do not count as a swipe.
            if (e2.getPointerCount() > 1) {
                return false;
            }
            // distanceX is the previous x minus the current x, so the running total grows positive
            // as the finger moves left.
            totalDx += distanceX;
            totalDy += distanceY;
            // The hint hides once the gesture has moved more than 100 pixels left and further
            // horizontally than vertically. For example, totals of dx 120 and dy 30 hide it, while
            // dx 120 with dy 150 does not.
            if (Math.abs(totalDx) > 100 && Math.abs(totalDy) < Math.abs(totalDx) && totalDx>0) {
                LogHelper.d(logger,"onScroll: 左滑");
                hide();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    }
}
