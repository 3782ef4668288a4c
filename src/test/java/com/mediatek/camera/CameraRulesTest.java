/*
 * Drives the camera that CameraTestBase opens, to check three screen rules: how registered
 * indicators are ordered and capped in the indicator row; how a device turn is rounded,
 * counter-rotates the indicators and is posted to the render mailbox; and how the filter hint
 * stays until a left swipe and stays gone on the next start. Private fields are reached by
 * reflection.
 */
package com.mediatek.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import com.ft.CameraRender;
import com.mediatek.camera.common.utils.DataStore;
import com.mediatek.camera.common.widget.RotateImageView;
import com.sc.util.utMail;
import com.mediatek.camera.ui.CameraAppUI;
import com.mediatek.camera.ui.IndicatorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTestBase.SensorCamera.class)
public class CameraRulesTest extends CameraTestBase {
    /**
     * Indexes 5,3,9,1,7,2,8 are registered in that order. The row must hold the first six
     * registrations sorted by index (1,2,3,5,7,9), so the seventh view, with index 8, is left out
     * even though 9 is shown.
     */
    @Test
    public void indicatorsAreLaidOutByIndexUpToSix() {
        CameraAppUI appUi = ReflectionHelpers.getField(camera, "appUi");
        IndicatorManager indicators = appUi.getIndicatorManager();
        View[] views = new View[7];
        int[] index = {5, 3, 9, 1, 7, 2, 8};
        for (int i = 0; i < views.length; i++) {
            views[i] = new View(camera);
            indicators.register(views[i], index[i]);
        }
        LinearLayout layout = camera.findViewById(R.id.indicator_view);
        View[] expected = {views[3], views[5], views[1], views[0], views[4], views[2]};
        assertEquals(expected.length, layout.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], layout.getChildAt(i));
        }
        // Only the first child has no top padding. The next gets 20 dp in pixels, e.g. 20 at
        // density 1 or 60 at density 3, with the int cast dropping any fraction.
        assertEquals(0, layout.getChildAt(0).getPaddingTop());
        assertEquals((int) (camera.getResources().getDisplayMetrics().density * 20), layout.getChildAt(1).getPaddingTop());
        // Removing the index-1 view moves index 2 to the front. The count drops to five, so the
        // view left out earlier is not brought in.
        indicators.unregister(views[3]);
        assertEquals(views[5], layout.getChildAt(0));
        assertEquals(5, layout.getChildCount());
    }

    @Test
    public void turningTheDeviceReachesTheGlSideAndTurnsTheIndicators() {
        CameraAppUI appUi = ReflectionHelpers.getField(camera, "appUi");
        RotateImageView indicator = new RotateImageView(camera, null);
        appUi.getIndicatorManager().register(indicator, 1);
        OrientationEventListener sensor = ReflectionHelpers.getField(camera, "orientationEventListener");
        // Empties the render mailbox of earlier posts, so the Pop after the turn reads only what
        // the turn caused.
        while (holder.es2context.mailbox.Pop(CameraRender.crname) != null) {
        }
        // 80 degrees must round to 90, and the indicator turns the other way, to -90.
        sensor.onOrientationChanged(80);
        assertEquals(90, camera.getOrientation());
        assertEquals(-90, indicator.getRotation(), 0);
        // The turn is expected in the render mailbox as message 2, carrying 2 as its first
        // payload.
        utMail.dcMsg msg = holder.es2context.mailbox.Pop(CameraRender.crname);
        assertEquals(2, msg.iwhat);
        assertEquals(2, msg.bag[0]);
        // 340 lies nearer 360 than 270, so it rounds to 0 and the indicator goes back upright.
        sensor.onOrientationChanged(340);
        assertEquals(0, camera.getOrientation());
        assertEquals(0, indicator.getRotation(), 0);
    }

    @Test
    public void theFilterHintAnimatesUntilALeftSwipeThenStaysAway() {
        // Clearing the stored flag makes the activity built next start as on a first run, with the
        // hint showing.
        DataStore.getInstance().remove("show_filter_anim");
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        View hint = camera.findViewById(R.id.filterAnimation);
        View ball = camera.findViewById(R.id.animView);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(ReflectionHelpers.<Boolean>getField(ball, "mRunning"));
        long t = SystemClock.uptimeMillis();
        // A leftward drag: x falls from 600 to 450 over 90 ms while y drifts only 10 px.
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 550, 505, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 450, 510, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 450, 510, 0));
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(ReflectionHelpers.<Boolean>getField(ball, "mRunning"));

        // A fresh activity reads the flag the swipe stored, so the hint stays gone. The flag is
        // removed after this so other tests see a first run again.
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.filterAnimation).getVisibility());
        DataStore.getInstance().remove("show_filter_anim");
    }
}
