package com.zenlanix.cameraplus.bean;

/** A picture on the content server: its name and address. */
public class ImageBean {
    private String name;
    /**
     * Null when the answer carries no address.
     */
    private String downloadurl;

    public String getName() {
        return name;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
