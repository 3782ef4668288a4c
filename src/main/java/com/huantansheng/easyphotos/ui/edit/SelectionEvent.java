/*
 * Carries the index of the album chosen in AlbumDialog2 to EventBus subscribers.
 */
package com.huantansheng.easyphotos.ui.edit;

public class SelectionEvent {
    public SelectionEvent(int index){
        this.index = index;
    }
    /**
     * Public and mutable, so subscribers can read or change it directly.
     */
    public int index;
}
