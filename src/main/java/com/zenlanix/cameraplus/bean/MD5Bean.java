/*
 * Holds the metadata for one downloadable item: id and names, two type strings, a state code, URLs
 * and sizes for a preview picture, a thumbnail and the download itself, the expected MD5 digest of
 * the download, counters, an order number, update and end times, a time-delay ratio, an
 * incentive-effect code and an optional nested PriceBean. Apart from getters and setters it only
 * builds a short toString and round-trips through Parcel, where the write order in writeToParcel
 * must match the read order in the Parcel constructor field for field.
 */
package com.zenlanix.cameraplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MD5Bean implements Parcelable {
    private int id;
    private String name;
    private String gpsku;
    private String firstType;
    private String secoudType;
    private int state;
    private String showpicUrl;
    private int showpicSize;
    private String thumbnailUrl;
    private int thumbnailSize;
    private String downloadUrl;
    private int downloadSize;
    /**
     * Stored as supplied; this class never checks its format or length.
     */
    private String downloadMd5;
    private int favournum;
    private int newnum;
    private int orderNum;
    /**
     * Both times are longs parceled with writeLong; no unit or time zone is applied to them here.
     */
    private long updateTime;
    private PriceBean price;
    private long endTime;
    /**
     * Only the no-argument constructor keeps this 1.0f default; the Parcel constructor replaces it
     * with the float that was written, and the setter takes any value, 0 and negatives included.
     */
    private float timeDelayRatio = 1.0f;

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

    /**
     * Declared after its accessors but still parceled, between timeDelayRatio and price.
     */
    private int incentiveEffect;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public PriceBean getPrice() {
        return price;
    }

    public void setPrice(PriceBean price) {
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGpsku() {
        return gpsku;
    }

    public void setGpsku(String gpsku) {
        this.gpsku = gpsku;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getShowpicUrl() {
        return showpicUrl;
    }

    public void setShowpicUrl(String showpicUrl) {
        this.showpicUrl = showpicUrl;
    }

    public int getShowpicSize() {
        return showpicSize;
    }

    public void setShowpicSize(int showpicSize) {
        this.showpicSize = showpicSize;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadMd5() {
        return downloadMd5;
    }

    public void setDownloadMd5(String downloadMd5) {
        this.downloadMd5 = downloadMd5;
    }

    public int getFavournum() {
        return favournum;
    }

    public void setFavournum(int favournum) {
        this.favournum = favournum;
    }

    public int getNewnum() {
        return newnum;
    }

    public void setNewnum(int newnum) {
        this.newnum = newnum;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Lists only id, name, gpsku, downloadUrl and downloadMd5; types, sizes, times and price are
     * left out.
     */
    @Override
    public String toString() {
        return "MD5Bean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", gpsku='" + gpsku + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadMd5='" + downloadMd5 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.gpsku);
        dest.writeString(this.firstType);
        dest.writeString(this.secoudType);
        dest.writeInt(this.state);
        dest.writeString(this.showpicUrl);
        dest.writeInt(this.showpicSize);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.thumbnailSize);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.downloadSize);
        dest.writeString(this.downloadMd5);
        dest.writeInt(this.favournum);
        dest.writeInt(this.newnum);
        dest.writeInt(this.orderNum);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.endTime);
        dest.writeFloat(this.timeDelayRatio);
        dest.writeInt(this.incentiveEffect);
        // writeParcelable writes the class name before the contents, or a null marker when price
        // is null, so an item without a price reads back with price null.
        dest.writeParcelable(this.price, flags);
    }

    /**
     * Leaves each field at its Java default except timeDelayRatio, which starts at 1.0f; price
     * stays null until set.
     */
    public MD5Bean() {
    }

    protected MD5Bean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.gpsku = in.readString();
        this.firstType = in.readString();
        this.secoudType = in.readString();
        this.state = in.readInt();
        this.showpicUrl = in.readString();
        this.showpicSize = in.readInt();
        this.thumbnailUrl = in.readString();
        this.thumbnailSize = in.readInt();
        this.downloadUrl = in.readString();
        this.downloadSize = in.readInt();
        this.downloadMd5 = in.readString();
        this.favournum = in.readInt();
        this.newnum = in.readInt();
        this.orderNum = in.readInt();
        this.updateTime = in.readLong();
        this.endTime = in.readLong();
        this.timeDelayRatio = in.readFloat();
        this.incentiveEffect = in.readInt();
        // PriceBean's class loader lets readParcelable resolve the class name written above to
        // this nested type.
        this.price = in.readParcelable(PriceBean.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel when unparceling; newArray returns an array whose entries are
     * all null.
     */
    public static final Creator<MD5Bean> CREATOR = new Creator<MD5Bean>() {
        @Override
        public MD5Bean createFromParcel(Parcel source) {
            return new MD5Bean(source);
        }

        @Override
        public MD5Bean[] newArray(int size) {
            return new MD5Bean[size];
        }
    };



    /**
     * The item's price for one country: country code, id and name, currency id, mark and name, the
     * item's sku, an amount as a double and an integer type code. It is parceled inside MD5Bean
     * and can also be unparceled on its own through its CREATOR.
     */
    public static class PriceBean implements Parcelable {
        private String countryCode;
        private int countryId;
        private String countryName;
        private int currencyId;
        private String currencyMark;
        private String currencyName;
        private String gpsku;
        /**
         * Parceled with writeDouble and readDouble, which carry the value across bit for bit.
         */
        private double price;
        private int type;

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public int getCountryId() {
            return countryId;
        }

        public void setCountryId(int countryId) {
            this.countryId = countryId;
        }

        public String getCountryName() {
            return countryName;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public int getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(int currencyId) {
            this.currencyId = currencyId;
        }

        public String getCurrencyMark() {
            return currencyMark;
        }

        public void setCurrencyMark(String currencyMark) {
            this.currencyMark = currencyMark;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public void setCurrencyName(String currencyName) {
            this.currencyName = currencyName;
        }

        public String getGpsku() {
            return gpsku;
        }

        public void setGpsku(String gpsku) {
            this.gpsku = gpsku;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.countryCode);
            dest.writeInt(this.countryId);
            dest.writeString(this.countryName);
            dest.writeInt(this.currencyId);
            dest.writeString(this.currencyMark);
            dest.writeString(this.currencyName);
            dest.writeString(this.gpsku);
            dest.writeDouble(this.price);
            dest.writeInt(this.type);
        }

        public PriceBean() {
        }

        /**
         * Mirrors writeToParcel step for step.
         */
        protected PriceBean(Parcel in) {
            this.countryCode = in.readString();
            this.countryId = in.readInt();
            this.countryName = in.readString();
            this.currencyId = in.readInt();
            this.currencyMark = in.readString();
            this.currencyName = in.readString();
            this.gpsku = in.readString();
            this.price = in.readDouble();
            this.type = in.readInt();
        }

        public static final Creator<PriceBean> CREATOR = new Creator<PriceBean>() {
            @Override
            public PriceBean createFromParcel(Parcel source) {
                return new PriceBean(source);
            }

            @Override
            public PriceBean[] newArray(int size) {
                return new PriceBean[size];
            }
        };
    }
}
