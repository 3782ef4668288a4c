package com.mediatek.camera.feature.setting.picturesize;

/**
 * The screen size in pixels, set by the camera activity before its parts read it.
 */
public class PictureSizeHelper {
    /**
     * Both read 0 until the camera activity sets them.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
}
