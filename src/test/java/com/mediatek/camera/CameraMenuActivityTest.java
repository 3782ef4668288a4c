/*
 * Checks that the manifest's launcher is the menu activity and that each menu button starts the
 * expected screen with the expected extras. Buttons are clicked one at a time, and each started
 * intent is taken off the shadow's queue right away with next. Each assert therefore reads the
 * intent from the click just before it.
 */
package com.mediatek.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.PuzzleSelectorActivity;
import com.mediatek.photo.activities.SelectpicturesActivity;
import com.zenlanix.cameraplus.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraMenuActivityTest {
    @Test
    public void theLauncherOpensTheCameraStoreAlbumEditorAndCollage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CameraMenuActivity.class.getName(), launch.getComponent().getClassName());
        CameraMenuActivity menu = Robolectric.buildActivity(CameraMenuActivity.class, launch).setup().get();

        menu.findViewById(R.id.menu_camera).performClick();
        assertEquals(CameraActivity.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.menu_store).performClick();
        assertEquals(MainActivity.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.menu_album).performClick();
        Intent album = next(menu);
        assertEquals(SelectpicturesActivity.class.getName(), album.getComponent().getClassName());
        // The album is opened with type 3, the same value the album tests pass.
        assertEquals(3, album.getIntExtra("type", 0));
        menu.findViewById(R.id.menu_edit).performClick();
        // For the edit button only the type extra is checked, not the target class.
        assertEquals(1, next(menu).getIntExtra("type", 0));
        menu.findViewById(R.id.menu_collage).performClick();
        Intent collage = next(menu);
        assertEquals(PuzzleSelectorActivity.class.getName(), collage.getComponent().getClassName());
        // The default of -1 makes a missing realPosition fail the check instead of passing as 0.
        assertEquals(0, collage.getIntExtra("realPosition", -1));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call pairs with one click in
     * order. It returns null when the click started nothing.
     */
    private static Intent next(CameraMenuActivity menu) {
        return shadowOf(menu).getNextStartedActivity();
    }
}
