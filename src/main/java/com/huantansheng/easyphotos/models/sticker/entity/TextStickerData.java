package com.huantansheng.easyphotos.models.sticker.entity;

/**
 * A text sticker: the name listed and the text it puts on the picture.
 */
public class TextStickerData {
    public String stickerName;
    public String stickerValue;

    /**
     * stickerName is what a list shows; stickerValue is the text meant for the picture.
     */
    public TextStickerData(String stickerName, String stickerValue) {
        this.stickerName = stickerName;
        this.stickerValue = stickerValue;
    }
}
