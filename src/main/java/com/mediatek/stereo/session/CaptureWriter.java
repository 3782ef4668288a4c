package com.mediatek.stereo.session;

import com.mediatek.stereo.info.CaptureConfig;

/**
 * A plain capture: the EXIF and XMP buffers are handed on as they are.
 */
public class CaptureWriter implements StereoWriter {
    /**
     * Both arrays are returned as given; config is not kept.
     */
    private final byte[] exif;
    private final byte[] xmp;

    public CaptureWriter(byte[] exif, byte[] xmp, CaptureConfig config) {
        this.exif = exif;
        this.xmp = xmp;
    }

    /**
     * Nothing to do, so serialize gives the same result before or after.
     */
    @Override
    public void write() {
    }

    @Override
    public StereoResult serialize() {
        StereoResult result = new StereoResult();
        result.exif = exif;
        result.xmp = xmp;
        return result;
    }
}
