package com.zenlanix.cameraplus;

/**
 * A sticker group's details: the group picture over the list of its stickers, each with its price
 * and ad badge; tapping one buys, downloads or applies it. Started by CutieManager.startStickerGroup
 * with the same extras ("groupItem", "pageName") as the filter group page, which it shares.
 */
public class StickerDetailsActivity extends FilterDetailsActivity {
}
