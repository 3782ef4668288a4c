package com.mediatek.stereo.info;

/**
 * Buffers that MapWriter puts into the parts map; maskInfo is the config's mask as JSON text.
 */
public class ParamsSet {
    public String debugDir;
    public byte[] imageBuffer;
    /**
     * Stored as UTF-8 bytes under "MaskInfo"; null leaves the key out.
     */
    public String maskInfo;
}
