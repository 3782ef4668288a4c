package com.mediatek.camera.common;

/**
 * The GL preview as the cute-face UI drives it: stickers and beauty levels (0..10).
 */
public interface IBingcooGLController {
    /**
     * path names the sticker to draw; the setters below take levels 0..10.
     */
    void setCuteFacePath(String path);

    void setFaceLiftParameter(int level);

    void setEyeParameter(int level);

    void setDermabrasionParameter(int level);

    void setFaceWhiteningParameter(int level);
}
