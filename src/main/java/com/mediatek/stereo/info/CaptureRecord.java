/*
 * Public mutable holder for one capture entry; the constructor sets type, timestamp and count,
 * leaving payload null and label empty.
 */
package com.mediatek.stereo.info;

public class CaptureRecord {
    public byte[] payload;
    public String label = "";
    public int type;
    public long timestamp;
    public int count;

    public CaptureRecord(int type, long timestamp, int count) {
        this.type = type;
        this.timestamp = timestamp;
        this.count = count;
    }
}
