/*
 * Holds what one banner page needs (image URL, title, page id and name, plus optional
 * AdRequestParam and GroupItem payloads) and lets it travel in a Parcel. writeToParcel and the
 * Parcel constructor must handle the six fields in the same order, because a Parcel is read back
 * sequentially. CREATOR is the factory Android uses to rebuild instances.
 */
package com.zenlanix.cameraplus.View;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanix.cameraplus.bean.AdRequestParam;
import com.zenlanix.cameraplus.item.GroupItem;

public class BannerViewEntity implements Parcelable {
    private String mImageUrl;
    private String mTitle;
    private String mPageId;
    private String mPageName;
    private AdRequestParam mAdRequestParam;
    private GroupItem mGroupItem;

    public AdRequestParam getAdRequestParam() {
        return mAdRequestParam;
    }

    public void setAdRequestParam(AdRequestParam adRequestParam) {
        mAdRequestParam = adRequestParam;
    }

    public GroupItem getGroupItem() {
        return mGroupItem;
    }

    public void setGroupItem(GroupItem groupItem) {
        mGroupItem = groupItem;
    }

    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public BannerViewEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both nested objects are written with the caller's flags. A null string or parcelable is
     * written as null and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mImageUrl);
        dest.writeString(this.mTitle);
        dest.writeString(this.mPageId);
        dest.writeString(this.mPageName);
        dest.writeParcelable(this.mAdRequestParam, flags);
        dest.writeParcelable(this.mGroupItem, flags);
    }

    /**
     * Reads in exactly the write order. Each nested object is read with its own class's loader so
     * that its CREATOR can be found.
     */
    protected BannerViewEntity(Parcel in) {
        this.mImageUrl = in.readString();
        this.mTitle = in.readString();
        this.mPageId = in.readString();
        this.mPageName = in.readString();
        this.mAdRequestParam = in.readParcelable(AdRequestParam.class.getClassLoader());
        this.mGroupItem = in.readParcelable(GroupItem.class.getClassLoader());
    }

    public static final Creator<BannerViewEntity> CREATOR = new Creator<BannerViewEntity>() {
        @Override
        public BannerViewEntity createFromParcel(Parcel source) {
            return new BannerViewEntity(source);
        }

        @Override
        public BannerViewEntity[] newArray(int size) {
            // Returns an array of null slots of the requested size for Parcel to fill.
            return new BannerViewEntity[size];
        }
    };

    /**
     * Lists all six fields, with nested objects shown through their own toString.
     */
    @Override
    public String toString() {
        return "BannerViewEntity{" +
                "mImageUrl='" + mImageUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mPageId='" + mPageId + '\'' +
                ", mPageName='" + mPageName + '\'' +
                ", mAdRequestParam=" + mAdRequestParam +
                ", mGroupItem=" + mGroupItem +
                '}';
    }
}
