/*
 * Drives MainActivity through its storage permission request and checks both answers. A refusal
 * finishes the activity, and a grant inflates the main pager.
 */
package com.zenlanix.cameraplus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The store opens only once the user allows storage (BaseActivity); a refusal closes it. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

    /**
     * The pager is absent before the answer, which shows the content waits on the permission. The
     * test then replays the recorded request code and permission array, so the activity handles
     * the request it made itself.
     */
    private static MainActivity answer(int result) {
        MainActivity store = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(store.findViewById(R.id.mainPager));
        // Only the first requested permission is checked, and it must be WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest asked = shadowOf(store).getLastRequestedPermission();
        assertTrue(asked.requestedPermissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        store.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        return store;
    }

    @Test
    public void refusingStorage_closesTheStore() {
        assertTrue(answer(PackageManager.PERMISSION_DENIED).isFinishing());
    }

    @Test
    public void allowingStorage_opensTheStore() {
        MainActivity store = answer(PackageManager.PERMISSION_GRANTED);
        assertFalse(store.isFinishing());
        assertNotNull(store.findViewById(R.id.mainPager));
    }
}
