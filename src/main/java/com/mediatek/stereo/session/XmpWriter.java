/*
 * write sets up to four properties on an XMP block, each call rebuilding the packet from all
 * properties so far, and puts two buffers into a map-type block. serialize reads the packet back
 * under XMP and returns the map as parts. The second block argument is accepted but never stored.
 */
package com.mediatek.stereo.session;

import com.mediatek.stereo.info.XmpTags;
import com.mediatek.stereo.metadata.MetadataBlock;
import com.mediatek.stereo.metadata.MetadataBlockFactory;

import java.util.Map;

/**
 * Records the depth description (Near, Far, Format, Mime) in the XMP block and puts the depth map
 * ("DepthMap") and clear image ("ClearImage") into the parts map.
 */
public class XmpWriter implements StereoWriter {
    private final MetadataBlock xmp;
    private final MetadataBlock parts;
    private final XmpTags tags;

    public XmpWriter(byte[] xmpBuffer, byte[] unused, Map<String, byte[]> map, XmpTags tags) {
        // Any packet passed in lasts only until the first setProperty, which replaces the XMP
        // entry; the unused byte array is passed on as null.
        this(MetadataBlockFactory.create(MetadataBlock.TYPE_XMP, xmpBuffer, null), null,
                MetadataBlockFactory.create(MetadataBlock.TYPE_MAP, null, map), tags);
    }

    public XmpWriter(MetadataBlock xmp, MetadataBlock unused, MetadataBlock parts, XmpTags tags) {
        this.xmp = xmp;
        this.parts = parts;
        this.tags = tags;
    }

    @Override
    public void write() {
        // Floats go through String.valueOf, so a near of 1.5f is written as stereo:Near="1.5".
        xmp.setProperty("Near", tags.near);
        xmp.setProperty("Far", tags.far);
        if (tags.format != null) xmp.setProperty("Format", tags.format);
        if (tags.mime != null) xmp.setProperty("Mime", tags.mime);
        // putBuffer leaves out a null map or image, so its key is absent.
        parts.putBuffer("DepthMap", tags.depthMap);
        parts.putBuffer("ClearImage", tags.clearImage);
    }

    @Override
    public StereoResult serialize() {
        StereoResult result = new StereoResult();
        // Before write runs, this is the packet given at construction, or null if there was none.
        result.xmp = xmp.getBufferMap().get(MetadataBlock.KEY_XMP);
        result.parts = parts.getBufferMap();
        return result;
    }
}
