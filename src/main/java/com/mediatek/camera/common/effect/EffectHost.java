/*
 * Defines the listener contract through which the camera side drives a preview effect: device
 * orientation, preview readiness and buffers, photo and screen capture, and the mode, focus-blur
 * and portrait strengths.
 */
package com.mediatek.camera.common.effect;

import com.mediatek.camera.common.IBingcooGLController;

/**
 * The camera side that hosts the preview effects; EffectListener is what it drives.
 */
public interface EffectHost {
    interface EffectListener extends IBingcooGLController {
        void onOrientationChanged(int orientation);

        void SetAddBufferCallback(Object bufferCallback);

        void PreviewIsReady(int previewHeight, int bpp);

        byte[] processPhoto(byte[] jpeg);

        byte[] snapScreen();

        void setCurrentMode(int mode);

        void setDepthOfFocusParameter(float x, float y, float radius);

        void setBlurConfig(float blur);

        void setManPortraitConfig(float level);
    }
}
