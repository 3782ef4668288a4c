package com.zenlanix.cameraplus;

import android.app.Activity;
import android.os.Bundle;

/**
 * One place for the camera screens to report to the app's analytics (AppContext.getAnalytics()).
 */
public class AnalyticsHelper {
    /**
     * Created when the class loads. Calls need AppContext initialised first, which
     * MyStoreApp.onCreate does.
     */
    private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    public static AnalyticsHelper getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Passed straight to the app-wide analytics instance.
        AppContext.getAnalytics().logEvent(name, params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        AppContext.getAnalytics().setCurrentScreen(activity, screenName, screenClass);
    }
}
