/*
 * Holds the text stickers in one static list that the whole app shares.
 */
package com.huantansheng.easyphotos.models.sticker;

import com.huantansheng.easyphotos.models.sticker.entity.TextStickerData;

import java.util.ArrayList;
import java.util.List;

public class StickerModel {
    public static List<TextStickerData> textDataList = new ArrayList<>();
}
