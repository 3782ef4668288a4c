package com.zenlanix.cameraplus.bean;

/** One download record: an action code, the item's sku, the time, a count and the user id. */
public class RecordContent {
    private int type;
    private String gpsku;
    private long time;
    private int count;
    private String uid;

    /**
     * Set once here; with no getters or setters, the values are fixed after construction.
     */
    public RecordContent(int type, String gpsku, long time, int count, String uid) {
        this.type = type;
        this.gpsku = gpsku;
        this.time = time;
        this.count = count;
        this.uid = uid;
    }
}
