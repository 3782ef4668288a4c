package com.zenlanix.cameraplus.bean;

import java.util.List;

/** Answer of photo/photoData for a group: its name, thumbnail and members. */
public class MD5GroupBean {
    private String groupName;
    private String thumbnailUrl;
    /**
     * Null, not empty, when the answer carries no member list.
     */
    private List<MD5Bean> tbPhotos;

    public String getGroupName() {
        return groupName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public List<MD5Bean> getTbPhotos() {
        return tbPhotos;
    }
}
