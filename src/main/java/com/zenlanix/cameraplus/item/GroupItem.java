/*
 * Describes one group of CuteContent entries with a display picture, a thumbnail, a name and an
 * SKU, and can travel through an Android Parcel. Equality and hashing both use only the name, the
 * content list and the SKU, so the two pictures never affect whether two groups match. A group can
 * also be built from another group plus one content, copying the descriptive fields but holding
 * just that single entry.
 */
package com.zenlanix.cameraplus.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanix.cameraplus.bean.CuteContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 分组项
 */

public class GroupItem implements Parcelable {
    private String showPic;

    private String groupThumb;

    private String groupName;

    private List<CuteContent> mGroupContents;

    private String groupSku;

    public GroupItem() {
    }

    /**
     * Copies showPic, thumbnail, name and SKU from item, but the new group gets a fresh list
     * containing only content, not the contents of item.
     */
    public GroupItem(GroupItem item, CuteContent content) {
        this.showPic = item.getShowPic();
        this.groupThumb = item.getGroupThumb();
        this.groupName = item.getGroupName();
        this.groupSku = item.getGroupSku();
        List<CuteContent> cuteContentList = new ArrayList<>();
        cuteContentList.add(content);
        this.mGroupContents = cuteContentList;
    }

    /**
     * The exact class must match, so a subclass instance never equals a GroupItem; showPic and
     * groupThumb are ignored, and the content lists are compared element by element through
     * List.equals.
     */
    @Override
    public boolean equals(Object o) {

        //引用比较
        if (this == o) return true;

        //比较各个参数是否相等
        if (o != null && getClass() == o.getClass()) {
            GroupItem item = (GroupItem) o;
            return Objects.equals(this.groupName, item.groupName) && Objects.equals(this.mGroupContents,
                    item.mGroupContents) && Objects.equals(this.groupSku, item.groupSku);
        }
        return false;
    }

    @Override
    public String toString() {
        return "GroupItem{" +
                "showPic='" + showPic + '\'' +
                ", groupThumb='" + groupThumb + '\'' +
                ", groupName='" + groupName + '\'' +
                ", mGroupContents=" + mGroupContents +
                ", groupSku='" + groupSku + '\'' +
                '}';
    }

    /**
     * Hashes the same three fields that equals compares, so equal groups give equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(groupName, mGroupContents, groupSku);
    }

    public String getGroupSku() {
        return groupSku;
    }

    public void setGroupSku(String groupSku) {
        this.groupSku = groupSku;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getShowPic() {
        return showPic;
    }

    public void setShowPic(String showPic) {
        this.showPic = showPic;
    }

    public List<CuteContent> getGroupContents() {
        return mGroupContents;
    }

    public void setGroupContents(List<CuteContent> groupContents) {
        this.mGroupContents = groupContents;
    }

    public String getGroupThumb() {
        return groupThumb;
    }

    public void setGroupThumb(String groupThumb) {
        this.groupThumb = groupThumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order of showPic, thumbnail, name, contents and SKU; the Parcel
     * constructor must read them back in that same order or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.showPic);
        dest.writeString(this.groupThumb);
        dest.writeString(this.groupName);
        dest.writeTypedList(this.mGroupContents);
        dest.writeString(this.groupSku);
    }

    protected GroupItem(Parcel in) {
        this.showPic = in.readString();
        this.groupThumb = in.readString();
        this.groupName = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.mGroupContents = in.createTypedArrayList(CuteContent.CREATOR);
        this.groupSku = in.readString();
    }

    public static final Parcelable.Creator<GroupItem> CREATOR = new Parcelable.Creator<GroupItem>() {
        @Override
        public GroupItem createFromParcel(Parcel source) {
            return new GroupItem(source);
        }

        @Override
        public GroupItem[] newArray(int size) {
            return new GroupItem[size];
        }
    };
}
