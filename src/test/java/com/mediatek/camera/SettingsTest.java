/*
 * Opens the settings fragment from the camera and checks that its switches start at their
 * defaults, toggle, are stored in CameraPreferences and reach the next shot. It also checks that
 * the floating-ball switch and the entry rows start the right pages or services. openSettings must
 * run first because click and assertSwitch work on the fragment's view; back presses close the
 * about page before the fragment itself.
 */
package com.mediatek.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.PMStatics;
import com.mediatek.camera.common.preference.CameraPreferences;
import com.mediatek.camera.ui.SettingFragment;
import com.mediatek.photo.services.FloatBallService;
import com.sc.PointerPack;
import com.zenlanix.cameraplus.PrivacyActivity;
import com.zenlanix.cameraplus.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTestBase.SensorCamera.class)
public class SettingsTest extends CameraTestBase {
    /**
     * Set by openSettings; click and assertSwitch read it, so they fail if called before it.
     */
    private SettingFragment settings;

    @Test
    public void theSwitchesAreKeptAndTheCameraReadsThemAtTheNextShot() throws Exception {
        // Removing the keys brings back the defaults asserted below: shutter sound off, watermark
        // on and volume shutter on.
        CameraPreferences.getInstance().remove(Arrays.asList("shutter_sound_key", "water_mark_key", "volume_shutter_key"));
        glHandsBackTheCameraTexture();
        openSettings();
        assertSwitch(false, R.id.shutterSoundSwitch);
        assertSwitch(true, R.id.waterMarkSwitch);
        assertSwitch(true, R.id.shutterVolumeSwitch);
        // Each click flips one switch.
        click(R.id.shutterSoundSwitch);
        click(R.id.waterMarkSwitch);
        click(R.id.shutterVolumeSwitch);
        assertSwitch(true, R.id.shutterSoundSwitch);
        // Each read passes the opposite of the expected value as its default, so it only passes on
        // a value that was stored.
        assertTrue(CameraPreferences.getInstance().getBoolean("shutter_sound_key", false));
        assertFalse(CameraPreferences.getInstance().getBoolean("water_mark_key", true));
        assertFalse(CameraPreferences.getInstance().getBoolean("volume_shutter_key", true));
        // Back removes the settings fragment from its container.
        camera.onBackPressed();
        idle();
        assertNull(camera.getFragmentManager().findFragmentById(R.id.setting_container));

        // With the volume shutter off, volume up is not consumed and takes no picture.
        assertFalse(camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle();
        assertEquals(0, SensorCamera.pictures);
        // The on-screen shutter still fires, and the device camera gets the shutter-sound setting
        // that was switched on.
        camera.findViewById(R.id.bigger_shutter).performClick();
        idle();
        assertEquals(1, SensorCamera.pictures);
        assertTrue(device().isShutterSoundEnabled());
        // No time stamp in watermark slot 1.
        assertEquals(0, ((PMStatics.WatermarkDesc[]) PointerPack.dict.GetObj("wmark"))[1].x, 0);
        // Answers the render request so the shot completes.
        glAnswersThePhoto(jpeg(Color.GRAY, 8, 8));
    }

    @Test
    public void theBallSwitchAsksForTheOverlayThenShowsAndHidesTheBallAndTheEntriesOpenTheirPages() {
        openSettings();
        // Without overlay permission, the switch opens the system overlay settings, stays off and
        // shows a toast.
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.cutecamtouch);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(camera).getNextStartedActivity().getAction());
        assertSwitch(false, R.id.cutecamtouchSwitch);
        assertEquals(camera.getString(R.string.ql_setting), ShadowToast.getTextOfLatestToast());
        // The user allowed it and taps again.
        ShadowSettings.setCanDrawOverlays(true);
        // With permission, the switch starts FloatBallService with type 0 and turns on. A second
        // tap sends type 1 and turns it off.
        click(R.id.cutecamtouch);
        assertBallService(0);
        assertSwitch(true, R.id.cutecamtouchSwitch);
        click(R.id.cutecamtouch);
        assertBallService(1);
        assertSwitch(false, R.id.cutecamtouchSwitch);

        // Each entry row starts its own page: a view intent, a mailto intent, and then the privacy
        // and user activities.
        click(R.id.goodCommentItem);
        assertEquals(Intent.ACTION_VIEW, shadowOf(camera).getNextStartedActivity().getAction());
        click(R.id.feedBackItem);
        assertEquals("mailto", shadowOf(camera).getNextStartedActivity().getData().getScheme());
        click(R.id.privacyLayout);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        click(R.id.userLayout);
        assertEquals(UserActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // The about page replaces the list. The first back returns to the list, and the second
        // closes the fragment but not the activity.
        click(R.id.aboutItem);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.aboutContainer).getVisibility());
        assertEquals("v1.21.20", ((TextView) settings.getView().findViewById(R.id.versionNameTxt)).getText().toString());
        camera.onBackPressed();
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.settingContainer).getVisibility());
        camera.onBackPressed();
        idle();
        assertNull(camera.getFragmentManager().findFragmentById(R.id.setting_container));
        assertFalse(camera.isFinishing());
    }

    /**
     * Taps the gear icon and keeps the fragment found in the setting container for the other
     * helpers.
     */
    private void openSettings() {
        camera.findViewById(R.id.setting_icon).performClick();
        idle();
        settings = (SettingFragment) camera.getFragmentManager().findFragmentById(R.id.setting_container);
    }

    private void click(int id) {
        settings.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * A switch's state is read from the drawable resource it shows.
     */
    private void assertSwitch(boolean on, int id) {
        ImageView view = settings.getView().findViewById(id);
        assertEquals(on ? R.drawable.setting_switch_on : R.drawable.setting_switch_off, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * Reads the next service started on the application. The default of -1 makes a missing type
     * extra fail.
     */
    private void assertBallService(int type) {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatBallService.class.getName(), service.getComponent().getClassName());
        assertEquals(type, service.getIntExtra("type", -1));
    }
}
