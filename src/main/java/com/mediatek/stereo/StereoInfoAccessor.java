/*
 * Turns a stereo capture info object into encoded bytes. It passes a new record's xmp, exif and
 * parts to a writer from the factory and runs the writer. It then overwrites those fields with the
 * writer's serialized result and encodes the record. A trace section spans the work.
 */
package com.mediatek.stereo;

import com.mediatek.stereo.data.StereoInfoEncoder;
import com.mediatek.stereo.data.StereoInfoRecord;
import com.mediatek.stereo.util.Logger;
import com.mediatek.stereo.util.Trace;
import com.mediatek.stereo.info.StereoCaptureInfo;
import com.mediatek.stereo.session.StereoResult;
import com.mediatek.stereo.session.StereoWriter;
import com.mediatek.stereo.session.StereoWriterFactory;

public class StereoInfoAccessor {
    private static final String TAG = Logger.makeTag(StereoInfoAccessor.class.getSimpleName());

    public byte[] writeStereoCaptureInfo(StereoCaptureInfo captureInfo) {
        Trace.beginSection(">>>>StereoInfoAccessor-writeStereoCaptureInfo");
        Logger.debug(TAG, "<writeStereoCaptureInfo> captureInfo " + captureInfo);
        // A null input returns null, ending the trace section first so begin and end stay paired.
        if (captureInfo == null) {
            Logger.debug(TAG, "<writeStereoCaptureInfo> captureInfo is null!");
            Trace.endSection();
            return null;
        }
        StereoInfoRecord record = new StereoInfoRecord();
        StereoInfoEncoder encoder = new StereoInfoEncoder();
        record.captureId = captureInfo.captureId;
        StereoWriter writer = StereoWriterFactory.create(5, captureInfo, record.xmp, record.exif, record.parts);
        writer.write();
        // Must run after write(), so the encoder gets the writer's output rather than the record's
        // initial fields.
        copyCaptureResult(record, writer);
        byte[] bytes = encoder.encode(record);
        Trace.endSection();
        return bytes;
    }

    private void copyCaptureResult(StereoInfoRecord record, StereoWriter writer) {
        StereoResult result = writer.serialize();
        record.xmp = result.xmp;
        record.exif = result.exif;
        record.parts = result.parts;
    }
}
