/*
 * Copies stereo capture tags into two metadata blocks and hands them back as one result. write
 * sets each geometry value as a named XMP property and stores the LDC and depth buffers in a map
 * block. serialize then reads the XMP block's buffer as the result's exif bytes and takes the map
 * block's buffers as its parts.
 */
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
    private final ExifTags tags;

    public ExifWriter(byte[] exifBuffer, byte[] unused, Map<String, byte[]> map, ExifTags tags) {
        // The XMP block is built from the EXIF buffer and the parts block from the caller's map.
        this(MetadataBlockFactory.create(MetadataBlock.TYPE_XMP, exifBuffer, null), null,
                MetadataBlockFactory.create(MetadataBlock.TYPE_MAP, null, map), tags);
    }

    public ExifWriter(MetadataBlock xmp, MetadataBlock unused, MetadataBlock parts, ExifTags tags) {
        this.xmp = xmp;
        this.parts = parts;
        this.tags = tags;
    }

    @Override
    public void write() {
        // Names and values alternate, so index i holds a name and i + 1 its value; a new tag needs
        // both added together, or every later pair shifts.
        Object[] kv = {"JpsWidth", tags.jpsWidth, "JpsHeight", tags.jpsHeight, "MaskWidth", tags.maskWidth,
                "MaskHeight", tags.maskHeight, "PosX", tags.posX, "PosY", tags.posY, "ViewWidth", tags.viewWidth,
                "ViewHeight", tags.viewHeight, "Orientation", tags.orientation, "DepthRotation", tags.depthRotation,
                "MainCamPos", tags.mainCamPos, "TouchX", tags.touchX, "TouchY", tags.touchY, "FaceCount", tags.faceCount,
                "FocusLeft", tags.focusLeft, "FocusTop", tags.focusTop, "FocusRight", tags.focusRight,
                "FocusBottom", tags.focusBottom, "ConvergenceOffset", tags.convergenceOffset, "DofLevel", tags.dofLevel,
                "LdcWidth", tags.ldcWidth, "LdcHeight", tags.ldcHeight};
        // A step of 2 walks the pairs: 22 names and 22 values, 44 entries in all.
        for (int i = 0; i < kv.length; i += 2)
            xmp.setProperty((String) kv[i], kv[i + 1]);
        parts.putBuffer("LdcBuffer", tags.ldcBuffer);
        parts.putBuffer("DepthBuffer", tags.depthBuffer);
    }

    @Override
    public StereoResult serialize() {
        StereoResult result = new StereoResult();
        // exif is the XMP block's buffer stored under KEY_XMP.
        result.exif = xmp.getBufferMap().get(MetadataBlock.KEY_XMP);
        result.parts = parts.getBufferMap();
        return result;
    }
}
