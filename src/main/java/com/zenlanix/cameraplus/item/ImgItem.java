package com.zenlanix.cameraplus.item;

/** A picture row of a store page (model style 3): the picture and its category. */
public class ImgItem extends TGNBaseItem {
    private String imgCategory;
    /**
     * The picture shown in the row; null until setImgUrl is called.
     */
    private String imgUrl;

    public void setImgCategory(String imgCategory) {
        this.imgCategory = imgCategory;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
