/*
 * Takes a photo through the shutter path that CameraTestBase sets up, with the test answering for
 * the GL side, and checks the review screen that follows. One test saves the photo and walks the
 * save page's countdown, ad, share and home buttons; the other hands the photo to the editor and
 * returns to the shutter. takePhoto and click are the shared steps, and both idle the main looper
 * so posted UI work runs before the asserts.
 */
package com.mediatek.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huantansheng.easyphotos.ui.EditPictureActivity;
import com.huantansheng.easyphotos.ui.edit.EditConstants;
import com.zenlanix.cameraplus.Utils.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.google.common.io.ByteStreams;

import java.io.InputStream;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTestBase.SensorCamera.class)
public class PhotoReviewTest extends CameraTestBase {
    /**
     * Saving must store exactly the processed bytes and show the native ad. Share and home stay
     * inert until both test clocks pass the save countdown; after that, share opens a send of the
     * saved Uri, and home returns to the menu and finishes the camera.
     */
    @Test
    public void theShutterShowsTheProcessedPhotoThenSaveCountsDownOverTheAdThenShareAndHome() throws Exception {
        // The camera's start has the save page's native ad preloaded from the server's list.
        waitForUi(() -> AdManager.getInstance().getParamByModel(AdManager.MODEL_PHOTO_SAVE_NATIVE) != null);
        idle();
        byte[] processed = takePhoto(Color.RED);
        // While the review shows, the shutter bar and the controls are hidden.
        assertEquals(View.GONE, camera.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.controls).getVisibility());
        // A 4:3 photo gets the dark icons.
        assertEquals(R.drawable.preview_download_dark,
                shadowOf(((ImageView) camera.findViewById(R.id.downloadIcon)).getDrawable()).getCreatedFromResId());

        // The countdown subscribes on the io scheduler: here at once, so the clock drives it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        click(R.id.downloadIcon);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.saveLayout).getVisibility());
        assertEquals("Saving", ((TextView) camera.findViewById(R.id.saving_txt)).getText().toString());
        ViewGroup ad = camera.findViewById(R.id.adContainer);
        assertEquals("Ad", ((TextView) ad.findViewById(R.id.appinstall_headline)).getText().toString());
        Uri saved = ReflectionHelpers.getField(camera, "savedPhoto");
        // The stored file must equal the processed JPEG byte for byte, not the sensor's blue
        // frame.
        try (InputStream in = camera.getContentResolver().openInputStream(saved)) {
            assertArrayEquals(processed, ByteStreams.toByteArray(in));
        }
        // Share and home wait for the countdown.
        click(R.id.saveShare);
        click(R.id.save_home);
        // Neither click started an activity while the countdown runs.
        assertNull(shadowOf(camera).getNextStartedActivity());
        // Both clocks move one second past SAVE_TIME. The RxJava 2 clock ends the countdown, and
        // the RxJava 1 clock opens the click throttle for the next taps.
        clock.advanceTimeBy(AdManager.SAVE_TIME + 1, TimeUnit.SECONDS);
        clicksClock.advanceTimeBy(AdManager.SAVE_TIME + 1, TimeUnit.SECONDS);
        idle();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.saved_txt).getVisibility());

        click(R.id.saveShare);
        // The started intent wraps the send intent under EXTRA_INTENT, and that send intent must
        // carry the saved Uri as its stream.
        Intent share = shadowOf(camera).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(R.id.save_home);
        Intent home = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraMenuActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theReviewHandsThePhotoToTheEditorAndBackLetsTheShutterGoAgain() throws Exception {
        takePhoto(Color.GREEN);
        Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.confirmPhoto)).getDrawable()).getBitmap();
        click(R.id.downloadEdit);
        ShadowActivity.IntentForResult edit = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(EditPictureActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is started for a result with request code 66. It gets the very Bitmap shown
        // in the review through a static field, not a copy.
        assertEquals(66, edit.requestCode);
        assertSame(shown, EditConstants.previewBitmap);

        // Back closes the review and brings back the shutter bar. A second shot must then reach
        // the device, making two pictures in all, and its render request is answered so that it
        // completes.
        camera.onBackPressed();
        assertEquals(View.GONE, camera.findViewById(R.id.previewConfirm).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.bottom_bar).getVisibility());
        camera.findViewById(R.id.bigger_shutter).performClick();
        idle();
        assertEquals(2, SensorCamera.pictures);
        glAnswersThePhoto(jpeg(Color.GRAY, 8, 8));
    }

    /** The shutter, the GL side's answer with the processed photo, and its review. */
    private byte[] takePhoto(int color) throws Exception {
        // The camera texture is handed back before the shutter is pressed, as a bound preview
        // would do.
        glHandsBackTheCameraTexture();
        camera.findViewById(R.id.bigger_shutter).performClick();
        idle();
        // The processed colour differs from the sensor's blue, so the review can only show it by
        // using the GL answer.
        byte[] processed = jpeg(color, 64, 48);
        glAnswersThePhoto(processed);
        waitForUi(() -> camera.findViewById(R.id.previewConfirm).getVisibility() == View.VISIBLE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.confirmPhoto)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        // Reads the centre of the 64x48 photo. JPEG shifts colours a little, so red and green may
        // differ by up to 59 in sum; e.g. 255 red read as 250, with green read as 3, gives 8.
        int pixel = shown.getPixel(32, 24);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color)) < 60);
        return processed;
    }

    /**
     * Clicks a view of the activity, then idles the main looper so the work the click posted runs.
     */
    private void click(int id) {
        camera.findViewById(id).performClick();
        idle();
    }
}
