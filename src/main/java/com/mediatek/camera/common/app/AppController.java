package com.mediatek.camera.common.app;

/**
 * Hooks that the camera activity dispatches to its parts.
 */
public interface AppController {
    /**
     * Asked first on Back; returning true consumes it.
     */
    interface OnBackPressedListener {
        /**
         * Returning false leaves Back to the next listener or to the activity.
         */
        boolean onBackPressed();
    }
}
