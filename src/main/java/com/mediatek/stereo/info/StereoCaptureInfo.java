package com.mediatek.stereo.info;

/**
 * What a stereo capture hands to the writers: its id, a debug folder name, the image and depth
 * buffers and the JSON config buffer.
 */
public class StereoCaptureInfo {
    public String captureId;
    public String debugDir;
    public byte[] imageBuffer;
    public byte[] ldcBuffer;
    public byte[] depthBuffer;
    /**
     * UTF-8 JSON text, the buffer ExifParser reads.
     */
    public byte[] configBuffer;
    public byte[] depthMap;
    public byte[] clearImage;
}
