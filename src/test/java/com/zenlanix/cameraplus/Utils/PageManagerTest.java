/*
 * Checks how PageManager maps a type key to a sub-page name. It falls back to Love, keeps saved
 * names in the pagePreference SharedPreferences file, and skips an empty key.
 */
package com.zenlanix.cameraplus.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {

    @Test
    public void savedPageTypeIsMappedAndKeptInPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        // SharedPrefUtils must be initialized before PageManager reads or writes preferences.
        SharedPrefUtils.init(app);
        PageManager pages = PageManager.getInstance();

        assertEquals("Love", pages.getSubPageNameForType("face"));
        pages.savePageType("face", "Cute");
        pages.savePageType("", "Ignored");

        assertEquals("Cute", pages.getSubPageNameForType("face"));
        assertEquals("Love", pages.getSubPageNameForType(""));
        // The key stored is "second_type_" followed by the type.
        assertEquals("Cute", app.getSharedPreferences("pagePreference", Context.MODE_PRIVATE)
                .getString("second_type_face", null));
    }
}
