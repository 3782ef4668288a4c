/*
 * Holds the list of banner entities for a list item whose type the constructor fixes as
 * ServerApi.STYLE_DB1; equality looks only at the first banner of each item.
 */
package com.zenlanix.cameraplus.item;

import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.View.BannerViewEntity;
import com.google.common.base.Objects;

import java.util.List;

public class DB1item extends TGNBaseItem {

    private List<BannerViewEntity> mEntities;

    public DB1item() {
        super();
        mType = ServerApi.STYLE_DB1;
    }

    public List<BannerViewEntity> getEntities() {
        return mEntities;
    }

    public void setEntities(List<BannerViewEntity> entities) {
        this.mEntities = entities;
    }

    @Override
    public boolean equals(Object o) {

        //引用比较
        if (this == o) return true;

        //比较各个参数是否相等
        if (o instanceof DB1item) {
            DB1item item = (DB1item) o;

            // Only index 0 of each list is compared, so two items whose first banners share title,
            // page id and image URL are equal even when their later banners differ.
            BannerViewEntity entity = mEntities.get(0);
            BannerViewEntity entity1 = item.getEntities().get(0);

            return Objects.equal(entity.getTitle(), entity1.getTitle()) && Objects.equal(entity.getPageId(), entity1.getPageId()) && Objects.equal(entity.getImageUrl(), entity1.getImageUrl());
        }
        return false;
    }
}
