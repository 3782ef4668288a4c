/*
 * Parcelable request parameters for the ad SDK: a model string plus a list of ADParam entries,
 * each naming a supplier, a ggId and an int style. Each class writes its fields in a fixed order,
 * and its Parcel constructor reads them back in that same order. The outer list goes through
 * writeTypedList and is rebuilt with ADParam.CREATOR.
 */
package com.zenlanix.cameraplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 广告SDK的请求参数
 */

public class AdRequestParam implements Parcelable {
    private String model;
    private List<ADParam> paramList;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<ADParam> getParamList() {
        return paramList;
    }

    public void setParamList(List<ADParam> paramList) {
        this.paramList = paramList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.model);
        // writeTypedList writes the element count, or -1 for a null list, then each entry through
        // its own writeToParcel without class names.
        dest.writeTypedList(this.paramList);
    }

    public AdRequestParam() {
    }

    protected AdRequestParam(Parcel in) {
        this.model = in.readString();
        // createTypedArrayList gives back a new ArrayList, or null when a null list was written.
        this.paramList = in.createTypedArrayList(ADParam.CREATOR);
    }

    public static final Parcelable.Creator<AdRequestParam> CREATOR = new Parcelable.Creator<AdRequestParam>() {
        @Override
        public AdRequestParam createFromParcel(Parcel source) {
            return new AdRequestParam(source);
        }

        @Override
        public AdRequestParam[] newArray(int size) {
            return new AdRequestParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class ADParam implements Parcelable {
        /**
         * These fields are package-private, so other classes in the bean package can read them
         * without the getters.
         */
        String supplier;
        String ggId;
        int style;


        public String getSupplier() {
            return supplier;
        }

        public void setSupplier(String supplier) {
            this.supplier = supplier;
        }

        public String getGgId() {
            return ggId;
        }

        public void setGgId(String ggId) {
            this.ggId = ggId;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public ADParam() {
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.supplier);
            dest.writeString(this.ggId);
            dest.writeInt(this.style);
        }

        /**
         * Reads must mirror writeToParcel: two strings, then the int. Adding a field means
         * changing both places.
         */
        protected ADParam(Parcel in) {
            this.supplier = in.readString();
            this.ggId = in.readString();
            this.style = in.readInt();
        }

        public static final Parcelable.Creator<ADParam> CREATOR = new Parcelable.Creator<ADParam>() {
            @Override
            public ADParam createFromParcel(Parcel source) {
                return new ADParam(source);
            }

            @Override
            public ADParam[] newArray(int size) {
                return new ADParam[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
