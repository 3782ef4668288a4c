package com.mediatek.camera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.ft.CameraHolder;
import com.ft.CameraRender;
import com.ft.TakePhoto;
import com.sc.ES2Context;
import com.sc.util.utMail;
import com.zenlanix.cameraplus.Utils.ActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import contentserver.ContentServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Starts the camera from the launcher as a user does. Where the GL thread would answer (there is
 * no GL driver here) the test answers in its place, through the same mailbox.
 */
public abstract class CameraTestBase {
    /**
     * Setup hands this clock to RxJava 2 as its computation scheduler, so its timers fire only
     * when a test advances it.
     */
    protected final TestScheduler clock = new TestScheduler();
    /** RxJava 1's clock: the review's buttons let one click through per 500 ms of it. */
    protected final rx.schedulers.TestScheduler clicksClock = new rx.schedulers.TestScheduler();
    protected CameraActivity camera;
    protected CameraHolder holder;
    protected ContentServer server;

    /** The device's camera: its shutter gives a JPEG, as a sensor does. */
    @Implements(Camera.class)
    public static class SensorCamera extends ShadowCamera {
        /**
         * The count is static because the shadow belongs to each opened camera. Setup resets it,
         * since statics outlive a test.
         */
        static int pictures;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            pictures++;
            // Only the JPEG callback is called, and it is called before takePicture returns, with
            // a 64x48 solid blue image. The shutter and raw callbacks never fire.
            jpeg.onPictureTaken(jpeg(Color.BLUE, 64, 48), null);
        }
    }

    @Before
    public void startCameraFromTheLauncher() throws Exception {
        // The camera asks the content-server stand-in for its ads, as the store does.
        server = ContentServer.start(new File("stubs/server/data"), 0);
        // This is set before the menu and camera are built, so their requests go to this server.
        System.setProperty("store.server", server.baseUrl());
        // Both RxJava versions are hooked before any activity is built, so every timer and
        // throttle the screens create uses the test clocks.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        rx.plugins.RxJavaHooks.setOnComputationScheduler(s -> clicksClock);
        SensorCamera.pictures = 0;
        // Screens of earlier tests stay in the app's static activity registry.
        ActivityHelper.FinishAll();
        CameraMenuActivity menu = Robolectric.buildActivity(CameraMenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_camera).performClick();
        // The camera is built from the intent the menu's camera button produced, so it gets the
        // same extras as a real launch.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        holder = ReflectionHelpers.getField(camera, "cameraHolder");
    }

    @After
    public void resetRx() {
        server.stop();
        System.clearProperty("store.server");
        // Restores the default schedulers and hooks, so the clocks do not leak into other test
        // classes.
        RxJavaPlugins.reset();
        rx.plugins.RxJavaHooks.reset();
    }

    /** What CameraRender.GLResume posts once the preview surface is bound. */
    protected void glHandsBackTheCameraTexture() {
        // This is posted to the SVC box, not the render box. idle() then runs the main looper so
        // the activity handles the texture before any shutter press.
        holder.es2context.mailbox.Post(ES2Context.SVC, new utMail.dcMsg(ES2Context.PMMSG_SURFACETEXTURE, new SurfaceTexture(0), null));
        idle();
    }

    /** Waits for the photo request in the render box and answers it as CameraRender does. */
    protected void glAnswersThePhoto(byte[] processed) throws Exception {
        // Polls for up to 5 s of real time. Popped messages other than 6 are thrown away. It
        // sleeps only when the box is empty, because the request can come from another thread.
        long end = System.currentTimeMillis() + 5000;
        utMail.dcMsg msg;
        while ((msg = holder.es2context.mailbox.Pop(CameraRender.crname)) == null || msg.iwhat != 6) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no photo request");
            if (msg == null) Thread.sleep(10);
        }
        TakePhoto.PhotoPack pack = (TakePhoto.PhotoPack) msg.bag[0];
        assertNotNull(pack.OriginImage);
        // The result is set and notify is called under the pack's monitor, so the thread waiting
        // on the pack wakes with compressResult already set.
        synchronized (pack) {
            pack.compressResult = processed;
            pack.notify();
        }
    }

    /**
     * Between checks, the main looper is drained so posted UI work runs, and the real sleep lets
     * background threads move on. It fails after 5 s.
     */
    protected void waitForUi(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(10);
        }
    }

    /** The camera the activity has open, as the device sees it. */
    protected SensorCamera device() {
        // Returns null when the activity has no camera open.
        Camera opened = ReflectionHelpers.getField(camera, "camera");
        return opened == null ? null : (SensorCamera) org.robolectric.shadow.api.Shadow.extract(opened);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A solid-colour JPEG at quality 90. JPEG is lossy, so decoded pixels only come close to the
     * colour.
     */
    protected static byte[] jpeg(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
