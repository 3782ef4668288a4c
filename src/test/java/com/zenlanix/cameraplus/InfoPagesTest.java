/*
 * Opens the privacy page and the user page directly. The test checks each one's title text and the
 * URL its WebView loaded, and checks that the back button finishes the activity.
 */
package com.zenlanix.cameraplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings' privacy and user pages, opened as SettingFragment opens them. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * The shadow WebView records the last URL given to loadUrl, so the page must have loaded it by
     * the end of setup. A click on back must leave the activity finishing.
     */
    private static void assertPage(Activity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyPage_showsPolicyAndGoesBack() {
        assertPage(Robolectric.buildActivity(PrivacyActivity.class).setup().get(), "Privacy policy", "https://privacy.example/policy");
    }

    @Test
    public void userPage_showsAgreementAndGoesBack() {
        assertPage(Robolectric.buildActivity(UserActivity.class).setup().get(), "User agreement", "https://privacy.example/user-agreement");
    }
}
