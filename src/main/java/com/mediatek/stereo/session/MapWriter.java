/*
 * write adds the image and the UTF-8 bytes of the mask text to a map-type MetadataBlock, and
 * serialize hands back that block's map as parts. If serialize runs before write, the map lacks
 * both entries.
 */
package com.mediatek.stereo.session;

import com.mediatek.stereo.info.ParamsSet;
import com.mediatek.stereo.metadata.MetadataBlock;
import com.mediatek.stereo.metadata.MetadataBlockFactory;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Puts the capture's image ("ImageBuffer") and mask description ("MaskInfo", JSON text) into the
 * parts map.
 */
public class MapWriter implements StereoWriter {
    private final MetadataBlock block;
    private final ParamsSet params;

    public MapWriter(Map<String, byte[]> map, ParamsSet params) {
        // The factory keeps the given map without copying it, or makes a new one when it is null,
        // so the entries land in the caller's map.
        this(MetadataBlockFactory.create(MetadataBlock.TYPE_MAP, null, map), params);
    }

    public MapWriter(MetadataBlock block, ParamsSet params) {
        this.block = block;
        this.params = params;
    }

    @Override
    public void write() {
        // putBuffer skips a null image, so the map then has no ImageBuffer key; params itself must
        // not be null.
        block.putBuffer("ImageBuffer", params.imageBuffer);
        // Checked first because getBytes would throw on null text.
        if (params.maskInfo != null)
            block.putBuffer("MaskInfo", params.maskInfo.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public StereoResult serialize() {
        StereoResult result = new StereoResult();
        result.parts = block.getBufferMap();
        return result;
    }
}
