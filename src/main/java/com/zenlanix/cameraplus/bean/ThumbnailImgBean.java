package com.zenlanix.cameraplus.bean;

/** A group thumbnail on the content server; its name starts with the group sku and a space: its name and address. */
public class ThumbnailImgBean {
    /**
     * The group sku, a space, then the rest, e.g. "abc 1.png" for sku abc.
     */
    private String name;
    private String downloadurl;

    public String getName() {
        return name;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
