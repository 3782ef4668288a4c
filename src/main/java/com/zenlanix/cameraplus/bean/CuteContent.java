/*
 * Parcelable record for one item of content fetched from the server. It carries download,
 * thumbnail and preview URLs, price and currency data, counters, a start and end time, two type
 * strings, a time-delay ratio and an incentive value. Identity is defined by five string fields
 * only, so equals and hashCode treat two records with the same URLs, name, checksum and gpsku as
 * one item even when prices or counters differ. All nineteen fields travel through the parcel in
 * one fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.zenlanix.cameraplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 通过服务器获取到的js数据
 */

public class CuteContent implements Parcelable {
    private int showpicSize;
    private int orderNum;
    private String downloadUrl;
    private String currencyMark;
    private String showpicUrl;
    private String currencyName;
    private double price;
    private int favournum;
    private String thumbnailUrl;
    private String name;
    private String downloadMd5;
    private String gpsku;
    private int newnum;
    /**
     * startTime and endTime are stored as raw longs, and nothing here compares them.
     */
    private long startTime;
    private long endTime;
    private String firstType;
    private String secoudType;
    /**
     * Field initializers run in every constructor, so new objects start at 1. The Parcel
     * constructor then overwrites it with the stored value.
     */
    private float timeDelayRatio = 1;
    private int incentiveEffect;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // CuteContent.
        if (o == null || getClass() != o.getClass()) return false;
        CuteContent that = (CuteContent) o;
        // Objects.equals treats two nulls as equal, so records lacking a field can still match.
        // For example, two entries that differ only in orderNum or price compare equal, and a
        // HashSet keeps just the first.
        return Objects.equals(downloadUrl, that.downloadUrl) &&
                Objects.equals(thumbnailUrl, that.thumbnailUrl) &&
                Objects.equals(name, that.name) &&
                Objects.equals(downloadMd5, that.downloadMd5) &&
                Objects.equals(gpsku, that.gpsku);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal records land in the same hash
        // bucket. Null fields are allowed.
        return Objects.hash(downloadUrl, thumbnailUrl, name, downloadMd5, gpsku);
    }

    public CuteContent() {
    }

    public float getTimeDelayRatio() {
        return timeDelayRatio;
    }

    public void setTimeDelayRatio(float timeDelayRatio) {
        this.timeDelayRatio = timeDelayRatio;
    }

    public int getIncentiveEffect() {
        return incentiveEffect;
    }

    public void setIncentiveEffect(int incentiveEffect) {
        this.incentiveEffect = incentiveEffect;
    }

    public String getFirstType() {
        return firstType;
    }

    public void setFirstType(String firstType) {
        this.firstType = firstType;
    }

    public String getSecoudType() {
        return secoudType;
    }

    public void setSecoudType(String secoudType) {
        this.secoudType = secoudType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getShowpicSize() {
        return showpicSize;
    }

    public void setShowpicSize(int showpicSize) {
        this.showpicSize = showpicSize;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCurrencyMark() {
        return currencyMark;
    }

    public void setCurrencyMark(String currencyMark) {
        this.currencyMark = currencyMark;
    }

    public String getShowpicUrl() {
        return showpicUrl;
    }

    public void setShowpicUrl(String showpicUrl) {
        this.showpicUrl = showpicUrl;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getFavournum() {
        return favournum;
    }

    public void setFavournum(int favournum) {
        this.favournum = favournum;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadMd5() {
        return downloadMd5;
    }

    public void setDownloadMd5(String downloadMd5) {
        this.downloadMd5 = downloadMd5;
    }

    public String getGpsku() {
        return gpsku;
    }

    public void setGpsku(String gpsku) {
        this.gpsku = gpsku;
    }

    public int getNewnum() {
        return newnum;
    }

    public void setNewnum(int newnum) {
        this.newnum = newnum;
    }

    @Override
    public String toString() {
        // Prints only three identifying fields, not the full record.
        return "CuteContent{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", name='" + name + '\'' +
                ", gpsku='" + gpsku + '\'' +
                '}';
    }

    /**
     * The order here is a contract with the Parcel constructor. Since ints, strings, longs and
     * floats are mixed, a single mismatch misreads every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showpicSize);
        dest.writeInt(this.orderNum);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.currencyMark);
        dest.writeString(this.showpicUrl);
        dest.writeString(this.currencyName);
        dest.writeDouble(this.price);
        dest.writeInt(this.favournum);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.name);
        dest.writeString(this.downloadMd5);
        dest.writeString(this.gpsku);
        dest.writeInt(this.newnum);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.firstType);
        dest.writeString(this.secoudType);
        // timeDelayRatio and incentiveEffect are the last two entries. New fields must be appended
        // at the same position in both methods.
        dest.writeFloat(this.timeDelayRatio);
        dest.writeInt(this.incentiveEffect);
    }

    /**
     * Reads by position in the write order: showpicSize and orderNum first, incentiveEffect last.
     */
    protected CuteContent(Parcel in) {
        this.showpicSize = in.readInt();
        this.orderNum = in.readInt();
        this.downloadUrl = in.readString();
        this.currencyMark = in.readString();
        this.showpicUrl = in.readString();
        this.currencyName = in.readString();
        this.price = in.readDouble();
        this.favournum = in.readInt();
        this.thumbnailUrl = in.readString();
        this.name = in.readString();
        this.downloadMd5 = in.readString();
        this.gpsku = in.readString();
        this.newnum = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.firstType = in.readString();
        this.secoudType = in.readString();
        this.timeDelayRatio = in.readFloat();
        this.incentiveEffect = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    public static final Parcelable.Creator<CuteContent> CREATOR = new Parcelable.Creator<CuteContent>() {
        @Override
        public CuteContent createFromParcel(Parcel source) {
            return new CuteContent(source);
        }

        @Override
        public CuteContent[] newArray(int size) {
            return new CuteContent[size];
        }
    };
}
