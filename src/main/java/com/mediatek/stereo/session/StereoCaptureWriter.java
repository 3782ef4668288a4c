/*
 * Turns a StereoCaptureInfo into metadata buffers by splitting it into three tag sets (params,
 * EXIF tags and XMP tags) and handing each set to its own sub-writer. The constructor builds a map
 * block and an XMP block. write() copies the info into the tag sets and then runs MapWriter,
 * XmpWriter and ExifWriter in that order; the last two also receive the same map block.
 * serialize() reads back the buffer maps of those two blocks, so it is meant to be called after
 * write().
 */
package com.mediatek.stereo.session;

import com.mediatek.stereo.info.ExifTags;
import com.mediatek.stereo.info.ParamsSet;
import com.mediatek.stereo.info.StereoCaptureInfo;
import com.mediatek.stereo.info.XmpTags;
import com.mediatek.stereo.metadata.MetadataBlock;
import com.mediatek.stereo.metadata.MetadataBlockFactory;
import com.mediatek.stereo.util.DumpConfig;
import com.mediatek.stereo.util.ExifParser;
import com.mediatek.stereo.util.Logger;
import com.mediatek.stereo.util.Trace;

import java.util.Map;

/**
 * Writes a StereoCaptureInfo as metadata.
 */
public class StereoCaptureWriter implements StereoWriter {
    private static final String TAG = Logger.getTag(StereoCaptureWriter.class.getSimpleName());

    /**
     * May be null; write() then only logs and returns without touching any block.
     */
    private StereoCaptureInfo info;
    private MetadataBlock mapBlock;
    private MetadataBlock xmpBlock;
    /**
     * Empty until copyInfoToTags() fills it during write().
     */
    private ParamsSet params;
    private ExifTags exifTags;
    private XmpTags xmpTags;
    /**
     * A new writer is created on each write() call.
     */
    private MapWriter mapWriter;
    private ExifWriter exifWriter;
    private XmpWriter xmpWriter;

    /**
     * Constructor.
     * @param exifBuffer  exif buffer
     */
    public StereoCaptureWriter(byte[] exifBuffer, byte[] xmpBuffer, Map<String, byte[]> map,
                        StereoCaptureInfo info) {
        this.info = info;

        // Fresh, empty tag containers; nothing is parsed until write() runs.
        params = new ParamsSet();
        exifTags = new ExifTags();
        xmpTags = new XmpTags();

        // type 1 holds the buffer map, type 0 the XMP data
        mapBlock = MetadataBlockFactory.create(MetadataBlock.TYPE_MAP, null, map);
        xmpBlock = MetadataBlockFactory.create(MetadataBlock.TYPE_XMP, exifBuffer, null);
    }

    @Override
    public void write() {
        Trace.beginSection(">>>>StereoCaptureInfoParser-write");
        Logger.log(TAG, "<write>");

        // Ends the trace section before the early return so that beginSection and endSection stay
        // paired.
        if (info == null) {
            Logger.log(TAG, "<write> mStereoCaptureInfo is null!");
            Trace.endSection();
            return;
        }

        // The dump runs before the tags are copied and is skipped unless dumping is enabled.
        dumpJsonBuffer("write");
        copyInfoToTags();

        // The fixed order is map, XMP, then EXIF; the XMP and EXIF writers are both handed the
        // mapBlock that MapWriter was given.
        mapWriter = new MapWriter(mapBlock, params);
        mapWriter.write();
        xmpWriter = new XmpWriter(xmpBlock, null, mapBlock, xmpTags);
        xmpWriter.write();
        exifWriter = new ExifWriter(xmpBlock, null, mapBlock, exifTags);
        exifWriter.write();

        Trace.endSection();
    }

    @Override
    public StereoResult serialize() {
        Trace.beginSection(">>>>StereoCaptureInfoParser-serialize");
        Logger.log(TAG, "<serialize>");
        StereoResult result = new StereoResult();

        // These guards leave the matching result field null when a block is missing.
        if (xmpBlock != null) {
            result.exif = xmpBlock.getBufferMap().get(MetadataBlock.KEY_XMP);
        }
        if (mapBlock != null) {
            result.parts = mapBlock.getBufferMap();
        }

        Trace.endSection();
        return result;
    }

    /**
     * Copy info to fixed tags.
     */
    private void copyInfoToTags() {
        Trace.beginSection(">>>>StereoCaptureInfoParser-writeInfo");
        // The debug dir and raw buffers are copied whether or not a config buffer exists.
        params.debugDir = info.debugDir;
        params.imageBuffer = info.imageBuffer;

        exifTags.debugDir = info.debugDir;
        exifTags.ldcBuffer = info.ldcBuffer;
        exifTags.depthBuffer = info.depthBuffer;

        // With no config buffer the method returns early: the parsed EXIF fields keep their
        // defaults, and xmpTags gets nothing, not even debugDir, depthMap or clearImage.
        if (null == info.configBuffer) {
            Trace.endSection();
            return;
        }

        // Every remaining value comes from parsing configBuffer.
        ExifParser parser = new ExifParser(info.configBuffer);

        params.maskInfo = parser.getMaskInfo();

        exifTags.jpsWidth = parser.getJpsWidth();
        exifTags.jpsHeight = parser.getJpsHeight();
        exifTags.maskWidth = parser.getMaskWidth();
        exifTags.maskHeight = parser.getMaskHeight();
        exifTags.posX = parser.getPosX();
        exifTags.posY = parser.getPosY();
        exifTags.viewWidth = parser.getViewWidth();
        exifTags.viewHeight = parser.getViewHeight();
        exifTags.orientation = parser.getOrientation();
        exifTags.depthRotation = parser.getDepthRotation();
        exifTags.mainCamPos = parser.getMainCamPos();
        exifTags.touchX = parser.getTouchX();
        exifTags.touchY = parser.getTouchY();
        exifTags.faceCount = parser.getFaceCount();
        exifTags.focusLeft = parser.getFocusLeft();
        exifTags.focusTop = parser.getFocusTop();
        exifTags.focusRight = parser.getFocusRight();
        exifTags.focusBottom = parser.getFocusBottom();
        // The parser's value is explicitly narrowed to float to fit the tag field.
        exifTags.convergenceOffset = (float) parser.getConvergenceOffset();
        exifTags.dofLevel = parser.getDofLevel();
        exifTags.ldcWidth = parser.getLdcWidth();
        exifTags.ldcHeight = parser.getLdcHeight();

        xmpTags.debugDir = info.debugDir;
        xmpTags.near = parser.getNear();
        xmpTags.far = parser.getFar();
        xmpTags.format = parser.getFormat();
        xmpTags.mime = parser.getMime();
        xmpTags.depthMap = info.depthMap;
        xmpTags.clearImage = info.clearImage;

        Trace.endSection();
    }

    /**
     * Dump jsonConfigBuffer for debug.
     * @param debugInfo  suffix of the dump file name
     */
    private void dumpJsonBuffer(String debugInfo) {
        if (!DumpConfig.dumpEnabled) {
            return;
        }

        // For example, dumpRoot "R", debugDir "D" and debugInfo "write" give the file
        // R/D/StereoCaptureInfo_jsonConfigBuffer_write.txt.
        String dumpPath = DumpConfig.dumpRoot + "/" + info.debugDir + "/";
        Logger.log(TAG, "<dumpJsonBuffer> dumpPath: " + dumpPath);
        if (info.configBuffer != null) {
            DumpConfig.writeBufferToFile(
                dumpPath + "StereoCaptureInfo_jsonConfigBuffer_" + debugInfo + ".txt",
                info.configBuffer);
        } else {
            Logger.log(TAG, "<dumpJsonBuffer> mStereoCaptureInfo.configBuffer is null!");
        }
    }
}
