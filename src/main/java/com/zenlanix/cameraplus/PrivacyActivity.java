/*
 * Shows the privacy policy in a WebView with JavaScript enabled. init2 loads the policy from a
 * fixed URL and wires a back button that finishes the activity. onDestroy tears the WebView down
 * through destroyWebView before the superclass runs. The activity also reports that it needs no
 * storage permission.
 */
package com.zenlanix.cameraplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlanix.cameraplus.base.BaseActivity;

public class PrivacyActivity extends BaseActivity{

    /**
     * Kept so that destroyWebView can tear the view down. It stays null if init2 never ran, in
     * which case destroyWebView does nothing.
     */
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init2() {
        setContentView(R.layout.activity_web);

        webView =  (WebView) findViewById(R.id.web);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.privacy_policy);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://privacy.example/policy");

        findViewById(R.id.iv_back).setOnClickListener(view -> {onBackClicked(view);});
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public boolean requiresStoragePermission() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.getAnalytics().setCurrentScreen(this,"隐私政策", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tearing the WebView down before super.onDestroy lets it be released while the activity
        // is still in place.
        destroyWebView();
        super.onDestroy();
    }



    // Detaches the WebView from its parent and destroys it
    public void destroyWebView() {
        if (webView != null) {

            // WebView.destroy expects the view to be removed from the view hierarchy first, so
            // detaching comes before the other steps.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            // Loading a blank page after disabling JavaScript stops the policy page's content
            // before destroy. Any throwable from destroy is logged, not rethrown.
            webView.loadUrl("about:blank");
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable t) {
                Log.e("PrivacyActivity", "destroy: ", t);
            }
        }
    }
}
