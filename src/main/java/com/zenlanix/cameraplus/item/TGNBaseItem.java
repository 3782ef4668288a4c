/*
 * Holds data shared by the TGN-style list items: a title, both a CuteContent list and a GroupItem
 * list, and a flag saying which list applies, along with Parcel support. TG4Adapter reads the flag
 * to decide which list it shows. Subclasses append their own fields to the Parcel after these.
 */
package com.zenlanix.cameraplus.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanix.cameraplus.bean.CuteContent;

import java.util.List;

public class TGNBaseItem extends BaseItem {
    private String title;
    private List<CuteContent> mCuteContentList;
    private List<GroupItem> mGroupItemList;
    private boolean isGroup;

    public List<GroupItem> getGroupItemList() {
        return mGroupItemList;
    }

    public void setGroupItemList(List<GroupItem> groupItemList) {
        this.mGroupItemList = groupItemList;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        this.isGroup = group;
    }

    public List<CuteContent> getCuteContentList() {
        return mCuteContentList;
    }

    public void setCuteContentList(List<CuteContent> cuteContentList) {
        this.mCuteContentList = cuteContentList;
    }

    public TGNBaseItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is BaseItem fields, title, contents, groups, then isGroup as one byte of 1 or 0;
        // the Parcel constructor reads in exactly this order, and a null list is restored as null.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeTypedList(this.mCuteContentList);
        dest.writeTypedList(this.mGroupItemList);
        dest.writeByte(this.isGroup ? (byte) 1 : (byte) 0);
    }

    protected TGNBaseItem(Parcel in) {
        super(in);
        this.title = in.readString();
        this.mCuteContentList = in.createTypedArrayList(CuteContent.CREATOR);
        this.mGroupItemList = in.createTypedArrayList(GroupItem.CREATOR);
        // Any nonzero byte reads back as true.
        this.isGroup = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TGNBaseItem> CREATOR = new Parcelable.Creator<TGNBaseItem>() {
        @Override
        public TGNBaseItem createFromParcel(Parcel source) {
            return new TGNBaseItem(source);
        }

        @Override
        public TGNBaseItem[] newArray(int size) {
            return new TGNBaseItem[size];
        }
    };
}
