/*
 * Holds process-wide edit state in static fields: flags for whether an image was edited or is in
 * preview, a preview bitmap, and string keys naming each edit operation. The fields are neither
 * final nor reset here, so values persist until other code changes them.
 */
package com.huantansheng.easyphotos.ui.edit;

import android.graphics.Bitmap;

public class EditConstants {
    public static boolean isEdited = false;
    public static boolean isPreview = false;
    /**
     * Shared static reference; the bitmap stays reachable until some code clears or replaces it.
     */
    public static Bitmap previewBitmap;

    /**
     * Key strings are plain static fields, so any code can reassign them.
     */
    public static String cropKey = "crop";
    public static String rotateKey = "rotate";
    public static String vignetteKey = "vignette";
    public static String blurKey = "blur";
    public static String contrastKey = "contrast";
    public static String sharpnessKey = "sharpness";
    public static String stickerKey = "sticker";
    public static String faceKey = "face";
    public static String skinKey = "skin";
    public static String whiteKey = "white";
    public static String enlargeKey = "enlarge";
}
