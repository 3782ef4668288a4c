package com.mediatek.camera.common;

/**
 * Something that finds faces in the preview and reports them to a Callback.
 */
public interface FaceFinder {
    interface Callback {
        /** x,y: 1,1 while faces are found, -1,-1 when none are. */
        void onFaceBeFound(int x, int y);

        void onFaceBeFoundPercent(int percent);
    }

    /**
     * The given callback receives both kinds of report from the finder.
     */
    void setFaceFinderCallback(Callback cb);
}
