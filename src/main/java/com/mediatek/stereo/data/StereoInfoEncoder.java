package com.mediatek.stereo.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Encodes a record as: the capture id (modified UTF-8 with a 2-byte length, "" when none), a
 * 4-byte count, then per entry its name the same way, a 4-byte length and the bytes. Entries are
 * "XMP" and "EXIF" when present, then the parts in name order. Numbers are big-endian.
 */
public class StereoInfoEncoder {
    public byte[] encode(StereoInfoRecord record) {
        // Insertion order puts XMP and EXIF first; a part named "XMP" or "EXIF" replaces that
        // value but keeps its place.
        Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
        if (record.xmp != null) entries.put("XMP", record.xmp);
        if (record.exif != null) entries.put("EXIF", record.exif);
        // Sorting makes the output independent of the parts map's own order.
        if (record.parts != null) entries.putAll(new TreeMap<>(record.parts));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bo)) {
            // writeUTF allows at most 65535 encoded bytes; longer ids or names throw and end up
            // below.
            out.writeUTF(record.captureId == null ? "" : record.captureId);
            out.writeInt(entries.size());
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        } catch (IOException e) {
            // Writing to a byte array does not fail, so only an over-long string reaches here.
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }
}
