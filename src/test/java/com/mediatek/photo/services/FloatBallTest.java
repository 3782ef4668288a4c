/*
 * Starts FloatBallService the way the settings switch does, and checks the floating ball's windows
 * as Robolectric's window manager holds them. Each test begins with the overlay allowed, the
 * stored switch on and a type 0 start, and must end with a type 1 start that leaves no windows.
 * One test taps the ball to open the menu and checks each entry and each way back; the other moves
 * the pixel window to show or hide the ball.
 */
package com.mediatek.photo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.huantansheng.easyphotos.ui.PuzzleSelectorActivity;
import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.photo.activities.SelectpicturesActivity;
import com.mediatek.photo.views.FloatBallView;
import com.mediatek.photo.views.FloatMenuView;
import com.mediatek.photo.views.PixelView;
import com.zenlanix.cameraplus.MainActivity;
import com.zenlanix.cameraplus.Utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * Set as RxJava's computation scheduler in setup, so the service's timed work runs only when
     * poll advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    private Application app;

    @Before
    public void switchedOnInSettings() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The stored switch is on, as after the settings toggle.
        SharedPrefUtils.getInstance("CutecamTouch").putBoolean("isopen", true);
        service(0);
    }

    @After
    public void switchedOff() {
        service(1);
        // Type 1 must remove every window the service added.
        assertTrue(windows(View.class).isEmpty());
        RxJavaPlugins.reset();
    }

    @Test
    public void theBallOpensTheMenuAndEachEntryOpensItsScreenThenTheBallIsBack() {
        // Pairs of a menu entry id and the activity that entry must start; album and edit both
        // open SelectpicturesActivity.
        Object[][] entries = {{R.id.float_camera, CameraActivity.class}, {R.id.float_shop, MainActivity.class},
                {R.id.float_collage, PuzzleSelectorActivity.class}, {R.id.float_album, SelectpicturesActivity.class},
                {R.id.float_edit, SelectpicturesActivity.class}};
        for (Object[] entry : entries) {
            FloatMenuView menu = tapBall();
            menu.findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // Each started intent must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertBallIsBack();
        }
        // Each click started exactly one activity, so none is left over.
        assertNull(shadowOf(app).getNextStartedActivity());

        FloatMenuView menu = tapBall();
        // The ball sat at mid height: the menu is centred (band 1).
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) menu.findViewById(R.id.floatc_Rl).getLayoutParams()).gravity);
        // A click on floatc_Fl, the back key and a home-key close-dialogs broadcast must each
        // close the menu and bring the ball back.
        menu.findViewById(R.id.floatc_Fl).performClick();
        assertBallIsBack();
        tapBall().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertBallIsBack();
        tapBall();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertBallIsBack();
    }

    @Test
    public void theBallHidesOverAFullScreenApp() {
        // The pixel window's offset decides what happens. At 24 px a status bar shows and the ball
        // stays; at 0 a full-screen app is assumed and the ball is removed.
        PixelView pixel = windows(PixelView.class).get(0);
        // A status bar above the pixel: an ordinary app.
        pixel.setTranslationY(24);
        poll();
        assertEquals(1, windows(FloatBallView.class).size());
        pixel.setTranslationY(0);
        poll();
        assertEquals(0, windows(FloatBallView.class).size());
        pixel.setTranslationY(24);
        poll();
        assertEquals(1, windows(FloatBallView.class).size());

        // Switched off and on again: only the new pixel window decides; the ball stays put.
        service(1);
        // After an off and on, the new pixel window at 24 puts up a ball. A further poll keeps
        // that same instance rather than adding another.
        service(0);
        windows(PixelView.class).get(0).setTranslationY(24);
        poll();
        FloatBallView ball = windows(FloatBallView.class).get(0);
        poll();
        assertSame(ball, windows(FloatBallView.class).get(0));
    }

    /**
     * Builds a new service instance on each call and starts it with the type extra: 0 switches the
     * ball on and 1 switches it off.
     */
    private void service(int type) {
        Intent intent = new Intent(app, FloatBallService.class).putExtra("type", type);
        Robolectric.buildService(FloatBallService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Moves the test clock 500 ms, then runs on the main looper whatever that posted.
     */
    private void poll() {
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up at (10,10), 50 ms apart on the ball, must swap the ball window for the menu
     * window and set menuShowing.
     */
    private FloatMenuView tapBall() {
        View ball = windows(FloatBallView.class).get(0).findViewById(R.id.floatball_fl);
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, windows(FloatBallView.class).size());
        assertTrue(FloatViewManager.menuShowing);
        return windows(FloatMenuView.class).get(0);
    }

    /**
     * Idles first, so the close that the menu posted runs before the windows are counted.
     */
    private void assertBallIsBack() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows(FloatBallView.class).size());
        assertEquals(0, windows(FloatMenuView.class).size());
        assertTrue(!FloatViewManager.menuShowing);
    }

    /**
     * Collects the window manager's added views that are of the given type, in the manager's
     * order.
     */
    private <T extends View> List<T> windows(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<T> found = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }
}
