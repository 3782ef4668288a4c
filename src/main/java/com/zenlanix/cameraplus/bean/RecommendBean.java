/*
 * Points at one member of a group by index. Beans compare equal when both the group and the index
 * match, so equal pairs are found in lists and hash sets.
 */
package com.zenlanix.cameraplus.bean;

import com.zenlanix.cameraplus.item.GroupItem;

/** A recommended member of a group: the group and the member's index in it. */
public class RecommendBean {
    private GroupItem groupItem;
    private int selectIndex;

    public RecommendBean(GroupItem groupItem, int selectIndex) {
        this.groupItem = groupItem;
        this.selectIndex = selectIndex;
    }

    public GroupItem getGroupItem() {
        return groupItem;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecommendBean)) return false;
        RecommendBean that = (RecommendBean) o;
        return selectIndex == that.selectIndex && java.util.Objects.equals(groupItem, that.groupItem);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal beans land in the same bucket.
        return java.util.Objects.hash(groupItem, selectIndex);
    }
}
