package com.huantansheng.easyphotos.models.album.entity;

import java.util.ArrayList;

/**
 * One folder of the album (or all pictures), with its pictures, newest first.
 */
public class AlbumItem {
    public String name;
    /**
     * Filled by AlbumModel.query in cursor order, so index 0 is the newest picture.
     */
    public ArrayList<Photo> photos = new ArrayList<>();

    public AlbumItem(String name) {
        this.name = name;
    }
}
