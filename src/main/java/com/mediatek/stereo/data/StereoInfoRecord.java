package com.mediatek.stereo.data;

import java.util.Map;

/**
 * One capture's serialized metadata, as StereoInfoEncoder writes it.
 */
public class StereoInfoRecord {
    public String captureId;
    /**
     * A null xmp, exif or parts is left out of the encoding.
     */
    public byte[] xmp;
    public byte[] exif;
    public Map<String, byte[]> parts;
}
