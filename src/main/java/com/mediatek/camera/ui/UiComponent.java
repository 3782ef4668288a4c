/*
 * Lifecycle callbacks plus enable and visibility setters shared by UI components.
 */
package com.mediatek.camera.ui;

public interface UiComponent {

    void onCreate();
    void onResume();
    void onPause();
    void onDestroy();
    void setEnabled(boolean enabled);
    void setVisibility(int visibility);
}
