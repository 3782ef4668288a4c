/*
 * Shows the user agreement in a WebView under a title bar with a back button that finishes the
 * page. The view is built in init2, and the WebView is destroyed together with the activity.
 */
package com.zenlanix.cameraplus;

import android.webkit.WebView;

import com.zenlanix.cameraplus.base.BaseActivity;

/**
 * The user agreement page, opened from the settings as the privacy page is.
 */
public class UserActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void init2() {
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web);
        ((android.widget.TextView) findViewById(R.id.tv_title)).setText(R.string.store_ui_user_agreement);
        webView.loadUrl("https://privacy.example/user-agreement");
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    @Override
    public boolean requiresStoragePermission() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // webView stays null until init2 assigns it, so this check covers an activity destroyed
        // before that point.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
