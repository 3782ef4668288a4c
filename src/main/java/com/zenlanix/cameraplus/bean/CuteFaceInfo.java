/*
 * Parcelable description of one face effect entry, built empty, from an EffectInfo database
 * record, or as a copy of another entry. It holds names, an id, a path, page and subpage strings,
 * a thumbnail Bitmap with its source path, selection and reward-video flags, a download time and
 * two ordering numbers. Identity rests on id alone, so an entry still matches in lists and sets
 * after its selection or index changes. Parcelling writes every field, the Bitmap included, and
 * the Parcel constructor reads them back in the same order.
 */
package com.zenlanix.cameraplus.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanix.cameraplus.database.EffectInfo;

import java.util.Objects;

public class CuteFaceInfo implements Parcelable {
    private String name;
    private String id;
    private String path;
    private String pageName;
    private String subPage;
    /**
     * Stays -1 until assigned. The EffectInfo constructor leaves it at -1, while the copy
     * constructor carries over the source's value.
     */
    private int index = -1;
    private Bitmap thumbnail;
    private String thumbUrl;
    private boolean isSelected = false;
    private boolean showRewardVideo;
    private long downloadTime;
    /**
     * Also starts at -1 and is changed only by the setter, the copy constructor or unparceling.
     */
    private int drawbleNum = -1;
    private int orderNum;

    public CuteFaceInfo() {
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getDrawbleNum() {
        return drawbleNum;
    }

    public void setDrawbleNum(int drawbleNum) {
        this.drawbleNum = drawbleNum;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isShowRewardVideo() {
        return showRewardVideo;
    }

    public void setShowRewardVideo(boolean showRewardVideo) {
        this.showRewardVideo = showRewardVideo;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getSubPage() {
        return subPage;
    }

    public void setSubPage(String subPage) {
        this.subPage = subPage;
    }

    /**
     * Maps EffectInfo fields onto this entry: gpSuk becomes id, uriValue the path, and tableMode
     * the pageName. uriKey serves both as the file decoded into the thumbnail and as thumbUrl.
     * index, drawbleNum, orderNum and isSelected keep their defaults.
     */
    public CuteFaceInfo(EffectInfo effectInfo) {
        name = effectInfo.getName();
        id = effectInfo.getGpSuk();
        path = effectInfo.getUriValue();
        pageName = effectInfo.getTableMode();
        subPage = effectInfo.getSubPage();
        // decodeFile reads the image from disk on the calling thread and yields null when the file
        // is missing or cannot be decoded.
        thumbnail = BitmapFactory.decodeFile(effectInfo.getUriKey());
        thumbUrl = effectInfo.getUriKey();

        showRewardVideo = effectInfo.isShowRewardVideo();
        downloadTime = effectInfo.getDownloadTime();
    }

    /**
     * Copies every field but thumbnail, which stays null in the copy. thumbUrl is copied, so the
     * image path remains available.
     */
    public CuteFaceInfo(CuteFaceInfo cuteFaceInfo) {
        name = cuteFaceInfo.getName();
        id = cuteFaceInfo.getId();
        path = cuteFaceInfo.getPath();
        pageName = cuteFaceInfo.getPageName();
        subPage = cuteFaceInfo.getSubPage();
        index = cuteFaceInfo.getIndex();
        thumbUrl = cuteFaceInfo.getThumbUrl();

        isSelected = cuteFaceInfo.isSelected();
        showRewardVideo = cuteFaceInfo.isShowRewardVideo();
        downloadTime = cuteFaceInfo.getDownloadTime();
        drawbleNum = cuteFaceInfo.getDrawbleNum();
        orderNum = cuteFaceInfo.getOrderNum();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "CuteFaceInfo{" +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", path='" + path + '\'' +
                ", pageName='" + pageName + '\'' +
                ", subPage='" + subPage + '\'' +
                ", thumbnail=" + thumbnail +
                ", thumbUrl=" + thumbUrl +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Only id is compared, so entries with the same id are equal whatever their selection or
     * index; hashCode is derived from id alone to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CuteFaceInfo that = (CuteFaceInfo) o;
        return Objects.equals(getId(), that.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.path);
        dest.writeString(this.pageName);
        dest.writeString(this.subPage);
        dest.writeInt(this.index);
        // writeParcelable stores the Bitmap's class name and pixel data, so a large thumbnail
        // makes the parcel large. A null Bitmap is written as null and read back as null.
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeString(this.thumbUrl);
        // Booleans travel as one byte each, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showRewardVideo ? (byte) 1 : (byte) 0);
        dest.writeLong(this.downloadTime);
        dest.writeInt(this.drawbleNum);
        dest.writeInt(this.orderNum);
    }

    /**
     * Must read fields in writeToParcel's order, including the Bitmap between index and thumbUrl.
     */
    protected CuteFaceInfo(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.path = in.readString();
        this.pageName = in.readString();
        this.subPage = in.readString();
        this.index = in.readInt();
        // Bitmap's class loader lets readParcelable find the Bitmap creator named in the parcel.
        this.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        this.thumbUrl = in.readString();
        this.isSelected = in.readByte() != 0;
        this.showRewardVideo = in.readByte() != 0;
        this.downloadTime = in.readLong();
        this.drawbleNum = in.readInt();
        this.orderNum = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CuteFaceInfo> CREATOR = new Parcelable.Creator<CuteFaceInfo>() {
        @Override
        public CuteFaceInfo createFromParcel(Parcel source) {
            return new CuteFaceInfo(source);
        }

        @Override
        public CuteFaceInfo[] newArray(int size) {
            return new CuteFaceInfo[size];
        }
    };
}
