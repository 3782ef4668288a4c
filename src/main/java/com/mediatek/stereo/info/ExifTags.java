/*
 * Public fields with no logic, so every value stays zero or null until a caller sets it, and a
 * reader cannot tell an unset size from a real zero.
 */
package com.mediatek.stereo.info;

/**
 * Capture geometry that ExifWriter records, plus the LDC and depth buffers.
 */
public class ExifTags {
    public String debugDir;
    public byte[] ldcBuffer;
    public byte[] depthBuffer;
    public int jpsWidth;
    public int jpsHeight;
    public int maskWidth;
    public int maskHeight;
    public int posX;
    public int posY;
    public int viewWidth;
    public int viewHeight;
    public int orientation;
    public int depthRotation;
    public int mainCamPos;
    public int touchX;
    public int touchY;
    public int faceCount;
    public int focusLeft;
    public int focusTop;
    public int focusRight;
    public int focusBottom;
    public float convergenceOffset;
    public int dofLevel;
    /**
     * The LDC size is kept apart from ldcBuffer, and nothing here ties the buffer's length to
     * ldcWidth by ldcHeight.
     */
    public int ldcWidth;
    public int ldcHeight;
}
