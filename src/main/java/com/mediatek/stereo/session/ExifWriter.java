package com.mediatek.stereo.session;

import com.mediatek.stereo.info.ExifTags;
import com.mediatek.stereo.metadata.MetadataBlock;
import com.mediatek.stereo.metadata.MetadataBlockFactory;

import java.util.Map;

/**
 * Records the capture geometry (JpsWidth ... LdcHeight) in the XMP block and puts the LDC
 * ("LdcBuffer") and depth ("DepthBuffer") buffers into the parts map.
 */
public class ExifWriter implements StereoWriter {
    private final MetadataBlock xmp;
    private final MetadataBlock parts;
    private final ExifTags t;

    /**
     * The block starts from exifBuffer, but the first property written replaces that packet;
     * unused is not read.
     */
    public ExifWriter(byte[] exifBuffer, byte[] unused, Map<String, byte[]> map, ExifTags tags) {
        this(MetadataBlockFactory.create(MetadataBlock.TYPE_XMP, exifBuffer, null), null,
                MetadataBlockFactory.create(MetadataBlock.TYPE_MAP, null, map), tags);
    }

    public ExifWriter(MetadataBlock xmp, MetadataBlock unused, MetadataBlock parts, ExifTags tags) {
        this.xmp = xmp;
        this.parts = parts;
        this.t = tags;
    }

    @Override
    public void write() {
        // Name and value pairs: the loop steps by two and casts each even slot to String, so keep
        // them paired.
        Object[] kv = {"JpsWidth", t.jpsWidth, "JpsHeight", t.jpsHeight, "MaskWidth", t.maskWidth,
                "MaskHeight", t.maskHeight, "PosX", t.posX, "PosY", t.posY, "ViewWidth", t.viewWidth,
                "ViewHeight", t.viewHeight, "Orientation", t.orientation, "DepthRotation", t.depthRotation,
                "MainCamPos", t.mainCamPos, "TouchX", t.touchX, "TouchY", t.touchY, "FaceCount", t.faceCount,
                "FocusLeft", t.focusLeft, "FocusTop", t.focusTop, "FocusRight", t.focusRight,
                "FocusBottom", t.focusBottom, "ConvergenceOffset", t.convergenceOffset, "DofLevel", t.dofLevel,
                "LdcWidth", t.ldcWidth, "LdcHeight", t.ldcHeight};
        // Each setProperty rebuilds the packet, so only the packet after the last pair is kept.
        for (int i = 0; i < kv.length; i += 2)
            xmp.setProperty((String) kv[i], kv[i + 1]);
        parts.putBuffer("LdcBuffer", t.ldcBuffer);
        parts.putBuffer("DepthBuffer", t.depthBuffer);
    }

    @Override
    public StereoResult serialize() {
        StereoResult result = new StereoResult();
        // The XMP packet goes out as result.exif, not result.xmp.
        result.exif = xmp.getBufferMap().get(MetadataBlock.KEY_XMP);
        // When a map was given, this is that shared map, with whatever else it already held.
        result.parts = parts.getBufferMap();
        return result;
    }
}
