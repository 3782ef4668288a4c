package com.zenlanix.cameraplus;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/** The app's start: prefs, database, HTTP client and uid header exist before any screen. */
public class MyStoreApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so AppContext is ready for the first screen.
        AppContext.getInstance().init(this, FirebaseAnalytics.getInstance(this));
    }
}
