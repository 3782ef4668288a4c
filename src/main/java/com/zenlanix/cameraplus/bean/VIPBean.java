/*
 * Carries one nested DataBean and an integer errorCode, and moves both across Android Parcels.
 * Each class writes itself in writeToParcel and reads itself back in a protected Parcel
 * constructor, which its CREATOR calls. A Parcel is a flat sequence with no field names, so every
 * read must happen in exactly the order of the matching write. DataBean holds a currencyMark
 * string and, for each of the suffixes H, Y, M, W and T, a price, gpSku, disprice, favourNum,
 * startTime and endTime value. These groups are written in differing suffix orders, so compare
 * them line by line rather than by pattern.
 */
package com.zenlanix.cameraplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VIPBean implements Parcelable {

    /**
     * Android finds this public static CREATOR by reflection when unparcelling. createFromParcel
     * hands off to the protected constructor so the read logic stays beside writeToParcel.
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<VIPBean> CREATOR = new Creator<VIPBean>() {
        @Override
        public VIPBean createFromParcel(Parcel in) {
            return new VIPBean(in);
        }

        @Override
        public VIPBean[] newArray(int size) {
            return new VIPBean[size];
        }
    };

    /**
     * May be null. writeParcelable then writes a null marker, and readParcelable gives null back,
     * so a missing data block survives the round trip as null.
     */
    private DataBean data;
    /**
     * Stays 0 unless setErrorCode is called or a parcel supplies another value. The class gives
     * the number no meaning of its own.
     */
    private int errorCode;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Data goes first and errorCode second, and the Parcel constructor reads them in that same
        // order. Writing the int first would make readParcelable parse it as a class name.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.errorCode);
    }

    /**
     * Empty instance for callers that fill it through setters: data is null and errorCode is 0
     * until then.
     */
    public VIPBean() {
    }

    protected VIPBean(Parcel in) {
        // The loader is needed to resolve the DataBean class name that writeParcelable stored.
        // DataBean's own loader can see app classes, while the framework's default loader may not
        // find them.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
        this.errorCode = in.readInt();
    }

    /**
     * Plain value holder for the data block; all fields start at null or 0 after the no-arg
     * constructor. The write order of its thirty-one fields is the wire format, so adding a field
     * means adding it at the same position in writeToParcel and in the Parcel constructor.
     */
    public static class DataBean implements Parcelable {

        /**
         * Written first and read first. writeString and readString carry null through unchanged.
         */
        private String currencyMark;
        /**
         * Stored as double, so a value set through setPriceH comes back from a parcel as the
         * identical double, including NaN or negative values, since nothing validates them.
         */
        private double priceH;
        private double priceY;
        private double priceM;
        private double priceW;
        private double priceT;
        /**
         * Any of these five strings may be null. They are written in the order H, Y, M, W, T,
         * matching the price order.
         */
        private String gpSkuH;
        private String gpSkuY;
        private String gpSkuM;
        private String gpSkuW;
        private String gpSkuT;
        /**
         * Int fields, written in the order T, W, M, H, Y, which is not their declaration order.
         */
        private int dispriceT;
        private int dispriceW;
        private int dispriceM;
        private int dispriceH;
        private int dispriceY;
        /**
         * Written in the order T, W, H, Y, M, again differing from the other groups.
         */
        private int favourNumT;
        private int favourNumW;
        private int favourNumH;
        private int favourNumY;
        private int favourNumM;
        /**
         * Longs whose unit is not set here; each start is written directly before its end, with
         * the pairs in the order W, Y, M, H, T.
         */
        private long startTimeW;
        private long endTimeW;
        private long startTimeY;
        private long endTimeY;
        private long startTimeM;
        private long endTimeM;
        private long startTimeH;
        private long endTimeH;
        private long startTimeT;
        private long endTimeT;

        /**
         * Accessors below only read or store a field, with no checks, copies or side effects; for
         * example, setEndTimeW accepts a value earlier than startTimeW.
         */
        public String getCurrencyMark() {
            return currencyMark;
        }

        public void setCurrencyMark(String currencyMark) {
            this.currencyMark = currencyMark;
        }

        public double getPriceH() {
            return priceH;
        }

        public void setPriceH(double priceH) {
            this.priceH = priceH;
        }

        public double getPriceY() {
            return priceY;
        }

        public void setPriceY(double priceY) {
            this.priceY = priceY;
        }

        public double getPriceM() {
            return priceM;
        }

        public void setPriceM(double priceM) {
            this.priceM = priceM;
        }

        public double getPriceW() {
            return priceW;
        }

        public void setPriceW(double priceW) {
            this.priceW = priceW;
        }

        public double getPriceT() {
            return priceT;
        }

        public void setPriceT(double priceT) {
            this.priceT = priceT;
        }

        public String getGpSkuH() {
            return gpSkuH;
        }

        public void setGpSkuH(String gpSkuH) {
            this.gpSkuH = gpSkuH;
        }

        public String getGpSkuY() {
            return gpSkuY;
        }

        public void setGpSkuY(String gpSkuY) {
            this.gpSkuY = gpSkuY;
        }

        public String getGpSkuM() {
            return gpSkuM;
        }

        public void setGpSkuM(String gpSkuM) {
            this.gpSkuM = gpSkuM;
        }

        public String getGpSkuW() {
            return gpSkuW;
        }

        public void setGpSkuW(String gpSkuW) {
            this.gpSkuW = gpSkuW;
        }

        public String getGpSkuT() {
            return gpSkuT;
        }

        public void setGpSkuT(String gpSkuT) {
            this.gpSkuT = gpSkuT;
        }

        public int getDispriceT() {
            return dispriceT;
        }

        public void setDispriceT(int dispriceT) {
            this.dispriceT = dispriceT;
        }

        public int getDispriceW() {
            return dispriceW;
        }

        public void setDispriceW(int dispriceW) {
            this.dispriceW = dispriceW;
        }

        public int getDispriceM() {
            return dispriceM;
        }

        public void setDispriceM(int dispriceM) {
            this.dispriceM = dispriceM;
        }

        public int getDispriceH() {
            return dispriceH;
        }

        public void setDispriceH(int dispriceH) {
            this.dispriceH = dispriceH;
        }

        public int getDispriceY() {
            return dispriceY;
        }

        public void setDispriceY(int dispriceY) {
            this.dispriceY = dispriceY;
        }

        public int getFavourNumT() {
            return favourNumT;
        }

        public void setFavourNumT(int favourNumT) {
            this.favourNumT = favourNumT;
        }

        public int getFavourNumW() {
            return favourNumW;
        }

        public void setFavourNumW(int favourNumW) {
            this.favourNumW = favourNumW;
        }

        public int getFavourNumH() {
            return favourNumH;
        }

        public void setFavourNumH(int favourNumH) {
            this.favourNumH = favourNumH;
        }

        public int getFavourNumY() {
            return favourNumY;
        }

        public void setFavourNumY(int favourNumY) {
            this.favourNumY = favourNumY;
        }

        public int getFavourNumM() {
            return favourNumM;
        }

        public void setFavourNumM(int favourNumM) {
            this.favourNumM = favourNumM;
        }

        public long getStartTimeW() {
            return startTimeW;
        }

        public void setStartTimeW(long startTimeW) {
            this.startTimeW = startTimeW;
        }

        public long getEndTimeW() {
            return endTimeW;
        }

        public void setEndTimeW(long endTimeW) {
            this.endTimeW = endTimeW;
        }

        public long getStartTimeY() {
            return startTimeY;
        }

        public void setStartTimeY(long startTimeY) {
            this.startTimeY = startTimeY;
        }

        public long getEndTimeY() {
            return endTimeY;
        }

        public void setEndTimeY(long endTimeY) {
            this.endTimeY = endTimeY;
        }

        public long getStartTimeM() {
            return startTimeM;
        }

        public void setStartTimeM(long startTimeM) {
            this.startTimeM = startTimeM;
        }

        public long getEndTimeM() {
            return endTimeM;
        }

        public void setEndTimeM(long endTimeM) {
            this.endTimeM = endTimeM;
        }

        public long getStartTimeH() {
            return startTimeH;
        }

        public void setStartTimeH(long startTimeH) {
            this.startTimeH = startTimeH;
        }

        public long getEndTimeH() {
            return endTimeH;
        }

        public void setEndTimeH(long endTimeH) {
            this.endTimeH = endTimeH;
        }

        public long getStartTimeT() {
            return startTimeT;
        }

        public void setStartTimeT(long startTimeT) {
            this.startTimeT = startTimeT;
        }

        public long getEndTimeT() {
            return endTimeT;
        }

        public void setEndTimeT(long endTimeT) {
            this.endTimeT = endTimeT;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here is the wire format. Swapping two ints such as dispriceT and dispriceW on
            // one side only would silently put each value in the other's field. A type mismatch,
            // such as reading a long where an int was written, would shift every later field.
            dest.writeString(this.currencyMark);
            dest.writeDouble(this.priceH);
            dest.writeDouble(this.priceY);
            dest.writeDouble(this.priceM);
            dest.writeDouble(this.priceW);
            dest.writeDouble(this.priceT);
            dest.writeString(this.gpSkuH);
            dest.writeString(this.gpSkuY);
            dest.writeString(this.gpSkuM);
            dest.writeString(this.gpSkuW);
            dest.writeString(this.gpSkuT);
            dest.writeInt(this.dispriceT);
            dest.writeInt(this.dispriceW);
            dest.writeInt(this.dispriceM);
            dest.writeInt(this.dispriceH);
            dest.writeInt(this.dispriceY);
            dest.writeInt(this.favourNumT);
            dest.writeInt(this.favourNumW);
            dest.writeInt(this.favourNumH);
            dest.writeInt(this.favourNumY);
            dest.writeInt(this.favourNumM);
            dest.writeLong(this.startTimeW);
            dest.writeLong(this.endTimeW);
            dest.writeLong(this.startTimeY);
            dest.writeLong(this.endTimeY);
            dest.writeLong(this.startTimeM);
            dest.writeLong(this.endTimeM);
            dest.writeLong(this.startTimeH);
            dest.writeLong(this.endTimeH);
            dest.writeLong(this.startTimeT);
            dest.writeLong(this.endTimeT);
        }

        public DataBean() {
        }

        /**
         * Reads the fields in exactly the order of writeToParcel: one string, five doubles, five
         * strings, ten ints and ten longs.
         */
        protected DataBean(Parcel in) {
            this.currencyMark = in.readString();
            this.priceH = in.readDouble();
            this.priceY = in.readDouble();
            this.priceM = in.readDouble();
            this.priceW = in.readDouble();
            this.priceT = in.readDouble();
            this.gpSkuH = in.readString();
            this.gpSkuY = in.readString();
            this.gpSkuM = in.readString();
            this.gpSkuW = in.readString();
            this.gpSkuT = in.readString();
            this.dispriceT = in.readInt();
            this.dispriceW = in.readInt();
            this.dispriceM = in.readInt();
            this.dispriceH = in.readInt();
            this.dispriceY = in.readInt();
            this.favourNumT = in.readInt();
            this.favourNumW = in.readInt();
            this.favourNumH = in.readInt();
            this.favourNumY = in.readInt();
            this.favourNumM = in.readInt();
            this.startTimeW = in.readLong();
            this.endTimeW = in.readLong();
            this.startTimeY = in.readLong();
            this.endTimeY = in.readLong();
            this.startTimeM = in.readLong();
            this.endTimeM = in.readLong();
            this.startTimeH = in.readLong();
            this.endTimeH = in.readLong();
            this.startTimeT = in.readLong();
            this.endTimeT = in.readLong();
        }

        /**
         * Declared after the constructors but still initialized when the class loads, before any
         * parcel can be read.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
