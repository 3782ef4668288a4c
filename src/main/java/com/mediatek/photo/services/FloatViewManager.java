/*
 * Adds and removes three overlay windows through the application's WindowManager and keeps them in
 * static fields, so each exists at most once per process and any context can reach them. The ball
 * uses the last position given to setPosition, or starts at the right edge halfway down. The menu
 * is rebuilt each time it shows, and menuShowing tracks it. The pixel window is added once and
 * stays until hidden. Every hide call does nothing when its view is already gone.
 */
package com.mediatek.photo.services;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mediatek.photo.views.FloatBallView;
import com.mediatek.photo.views.FloatMenuView;
import com.mediatek.photo.views.PixelView;

/**
 * Keeps the floating views in their overlay windows: the ball, the menu that replaces it, and the
 * one-pixel PixelView that tells when a full-screen app is on top.
 */
public class FloatViewManager {
    public static boolean menuShowing;
    private static FloatBallView ballView;
    private static FloatMenuView menuView;
    private static PixelView pixelView;
    /**
     * False until a position is set; after that showBall uses ballX and ballY instead of the
     * default.
     */
    private static boolean positioned;
    private static int ballX;
    private static int ballY;

    /** Where the ball comes back when the menu closes. */
    public static void setPosition(int x, int y) {
        ballX = x;
        ballY = y;
        positioned = true;
    }

    public static void showBall(Context context) {
        if (ballView != null) {
            return;
        }
        if (!positioned) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Default: x at the full display width and y at half the height, so a 1080x2160
            // display gives (1080, 1080) from the top-left.
            setPosition(metrics.widthPixels, metrics.heightPixels / 2);
        }
        ballView = new FloatBallView(context.getApplicationContext());
        WindowManager.LayoutParams params = params(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        params.x = ballX;
        params.y = ballY;
        ballView.setLayoutParams(params);
        windowManager(context).addView(ballView, params);
    }

    public static void hideBall(Context context) {
        // remove always returns null, which clears the field so a later showBall adds a new ball.
        ballView = remove(context, ballView);
    }

    /** band 0, 1 or 2: the menu sits at the top, centre or bottom. */
    public static void showMenu(Context context, int band) {
        // Removing any old menu first keeps a single menu window.
        hideMenu(context);
        menuView = new FloatMenuView(context.getApplicationContext(), band);
        // Full-screen and with no flags, so unlike the ball and the pixel it can take focus and
        // receives touches.
        windowManager(context).addView(menuView, params(WindowManager.LayoutParams.MATCH_PARENT, 0));
        menuShowing = true;
    }

    public static void hideMenu(Context context) {
        menuView = remove(context, menuView);
        menuShowing = false;
    }

    /** A one-pixel window laid out below the status bar: at y 0 a full-screen app is on top. */
    public static void showPixel(Context context) {
        if (pixelView == null) {
            pixelView = new PixelView(context.getApplicationContext());
            // Size 1 and neither touchable nor focusable, so it takes no input from the apps below
            // it.
            windowManager(context).addView(pixelView, params(1, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        }
    }

    public static void hidePixel(Context context) {
        pixelView = remove(context, pixelView);
    }

    private static WindowManager.LayoutParams params(int size, int flags) {
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type, flags,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    /**
     * Returns null so callers can clear their field in the same statement.
     */
    private static <T extends View> T remove(Context context, T view) {
        if (view != null) {
            windowManager(context).removeView(view);
        }
        return null;
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
