package com.mediatek.stereo.session;

import java.util.Map;

/**
 * Serialized metadata produced by a StereoWriter.
 */
public class StereoResult {
    /**
     * Fields stay null when the writer had no matching block to read.
     */
    public byte[] exif;
    public byte[] xmp;
    public Map<String, byte[]> parts;
}
