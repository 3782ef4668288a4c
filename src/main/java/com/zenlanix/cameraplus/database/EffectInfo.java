/*
 * Maps one downloaded effect to a greenDAO entity row and also parcels it between components. The
 * sku column is unique, so the table holds at most one row per sku, while equals and hashCode
 * compare the sku together with the payload path. The Parcel constructor and writeToParcel must
 * list all twelve fields in the same order, with matching write and read calls.
 */
package com.zenlanix.cameraplus.database;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

import java.util.Objects;

/**
 * One downloaded store effect (table EFFECT_INFO): its page/table mode, sub page, thumbnail and
 * payload files, sku and name; uriKey is the thumbnail file, uriValue the payload path.
 */
@Entity
public class EffectInfo implements Parcelable {
    /**
     * A boxed Long, so an unsaved object can hold null and the database assigns the key on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String tableThumbUri;
    private String tableMode;
    private String subPage;
    private String uriKey;
    private String uriValue;
    /**
     * A second row with an existing sku violates the unique index instead of adding a duplicate.
     */
    @Unique
    private String gpSuk;
    private String name;
    private boolean groupOrFilter;
    private String groupOrFilterThumb;
    private long downloadTime;
    private boolean showRewardVideo;

    /**
     * Takes every field in declaration order, id first; pass a null id for a row not yet stored.
     */
    public EffectInfo(Long id, String tableThumbUri, String tableMode, String subPage, String uriKey, String uriValue, String gpSuk, String name, boolean groupOrFilter, String groupOrFilterThumb, long downloadTime, boolean showRewardVideo) {
        this.id = id;
        this.tableThumbUri = tableThumbUri;
        this.tableMode = tableMode;
        this.subPage = subPage;
        this.uriKey = uriKey;
        this.uriValue = uriValue;
        this.gpSuk = gpSuk;
        this.name = name;
        this.groupOrFilter = groupOrFilter;
        this.groupOrFilterThumb = groupOrFilterThumb;
        this.downloadTime = downloadTime;
        this.showRewardVideo = showRewardVideo;
    }

    public EffectInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTableThumbUri() {
        return tableThumbUri;
    }

    public void setTableThumbUri(String tableThumbUri) {
        this.tableThumbUri = tableThumbUri;
    }

    public String getTableMode() {
        return tableMode;
    }

    public void setTableMode(String tableMode) {
        this.tableMode = tableMode;
    }

    public String getSubPage() {
        return subPage;
    }

    public void setSubPage(String subPage) {
        this.subPage = subPage;
    }

    public String getUriKey() {
        return uriKey;
    }

    public void setUriKey(String uriKey) {
        this.uriKey = uriKey;
    }

    public String getUriValue() {
        return uriValue;
    }

    public void setUriValue(String uriValue) {
        this.uriValue = uriValue;
    }

    public String getGpSuk() {
        return gpSuk;
    }

    public void setGpSuk(String gpSuk) {
        this.gpSuk = gpSuk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroupOrFilter() {
        return groupOrFilter;
    }

    public void setGroupOrFilter(boolean groupOrFilter) {
        this.groupOrFilter = groupOrFilter;
    }

    public String getGroupOrFilterThumb() {
        return groupOrFilterThumb;
    }

    public void setGroupOrFilterThumb(String groupOrFilterThumb) {
        this.groupOrFilterThumb = groupOrFilterThumb;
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

    /** Two rows are the same effect when they hold the same sku in the same file. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EffectInfo)) return false;
        EffectInfo that = (EffectInfo) o;
        // The id, name, thumbnails, mode and download time are ignored. So an unsaved object
        // equals its stored row when sku and path match, while two objects with the same sku but
        // different paths are unequal.
        return Objects.equals(gpSuk, that.gpSuk) && Objects.equals(uriValue, that.uriValue);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals compares, so equal effects share a hash bucket.
        return Objects.hash(gpSuk, uriValue);
    }

    @Override
    public String toString() {
        return "EffectInfo{id=" + id + ", tableMode='" + tableMode + "', subPage='" + subPage + "', gpSuk='" + gpSuk
                + "', name='" + name + "', uriKey='" + uriKey + "', uriValue='" + uriValue + "', downloadTime=" + downloadTime + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag ahead of the value, so a null id round-trips; the matching
        // readValue needs a class loader to read it back.
        dest.writeValue(id);
        dest.writeString(tableThumbUri);
        dest.writeString(tableMode);
        dest.writeString(subPage);
        dest.writeString(uriKey);
        dest.writeString(uriValue);
        dest.writeString(gpSuk);
        dest.writeString(name);
        // A boolean is written as one byte, 1 or 0, and the reader takes any non-zero byte as
        // true.
        dest.writeByte(groupOrFilter ? (byte) 1 : (byte) 0);
        dest.writeString(groupOrFilterThumb);
        dest.writeLong(downloadTime);
        dest.writeByte(showRewardVideo ? (byte) 1 : (byte) 0);
    }

    protected EffectInfo(Parcel in) {
        // Must read in exactly the write order. For example, swapping subPage and uriKey here
        // would silently exchange their values after a round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
        tableThumbUri = in.readString();
        tableMode = in.readString();
        subPage = in.readString();
        uriKey = in.readString();
        uriValue = in.readString();
        gpSuk = in.readString();
        name = in.readString();
        groupOrFilter = in.readByte() != 0;
        groupOrFilterThumb = in.readString();
        downloadTime = in.readLong();
        showRewardVideo = in.readByte() != 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild EffectInfo objects and arrays
     * from a Parcel.
     */
    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel in) {
            return new EffectInfo(in);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };
}
