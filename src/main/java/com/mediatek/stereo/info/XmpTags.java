package com.mediatek.stereo.info;

/**
 * Depth description that XmpWriter records, plus the depth map and clear image.
 */
public class XmpTags {
    public String debugDir;
    /**
     * near and far are always written, 0 included; format and mime only when not null.
     */
    public float near;
    public float far;
    public String format;
    public String mime;
    public byte[] depthMap;
    public byte[] clearImage;
}
