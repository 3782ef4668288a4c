package com.huantansheng.easyphotos.models.album.entity;

/**
 * A picture of the album: its file, size and selection state.
 */
public class Photo {
    public String path;
    public int width;
    public int height;
    /**
     * PhotosAdapter shows the mark from selected, and the collage picker toggles on it.
     */
    public boolean selected;
    public boolean selectedOriginal;

    public Photo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }
}
