package com.mediatek.camera.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.camera.common.widget.RotateImageView;

/**
 * Screen helpers for the camera's views.
 */
public class CameraUtil {

    /** The camera screen is portrait only (see the manifest). */
    public static boolean isLandscapeSupported() {
        return false;
    }

    public static boolean hasNavigationBar(Activity activity) {
        // True whenever the window is shorter than the real screen, whatever takes up the space.
        return getNavigationBarHeight(activity) > 0;
    }

    /** The part of the real screen height that the window does not get. */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics window = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(window);
        // Real height minus window height, e.g. 2340 - 2210 = 130 pixels; 0 when the window fills
        // the screen.
        return real.heightPixels - window.heightPixels;
    }

    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0 and any unknown value both map to 0.
                return 0;
        }
    }

    /**
     * Turns the view, or the rotatable views inside it, to the device orientation in degrees.
     */
    public static void rotateViewOrientation(Activity activity, View view, int orientation, boolean animation) {
        // Only a RotateImageView turns; groups are searched to any depth, and other views stay as
        // they are.
        if (view instanceof RotateImageView) {
            ((RotateImageView) view).setOrientation(orientation, animation);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                rotateViewOrientation(activity, group.getChildAt(i), orientation, animation);
            }
        }
    }
}
