package com.mediatek.stereo.metadata;

import java.util.Map;

/**
 * Type 0: an XMP block around buf (kept under "XMP" when not null). Type 1: a block over map (a new
 * map when null), which the block shares.
 */
public class MetadataBlockFactory {
    public static MetadataBlock create(int type, byte[] buf, Map<String, byte[]> map) {
        // An XMP block always gets its own map, so map is ignored for type 0 and buf for type 1.
        MetadataBlock block = new MetadataBlock(type, type == MetadataBlock.TYPE_MAP ? map : null);
        if (type == MetadataBlock.TYPE_XMP)
            block.putBuffer(MetadataBlock.KEY_XMP, buf);
        return block;
    }
}
