/*
 * A Parcelable bean that other apps receive. writeToParcel writes the thumbnail uri, the mode and
 * the CuteInfo array in that order. The Parcel constructor, which CREATOR calls, reads them back
 * in the same order, so the two must change together.
 */
package com.zenlanix.camera.store;

import android.os.Parcel;
import android.os.Parcelable;

/** A group of effects of one mode (Filter, Lovely, PiP, ...) offered to other apps. */
public class CuteGroupInfo implements Parcelable {
    private String tableThumbUri;
    private String mode;
    private CuteInfo[] cuteInfos;

    public CuteGroupInfo() {
    }

    public CuteGroupInfo(String tableThumbUri, String mode, CuteInfo[] cuteInfos) {
        this.tableThumbUri = tableThumbUri;
        this.mode = mode;
        this.cuteInfos = cuteInfos;
    }

    protected CuteGroupInfo(Parcel in) {
        tableThumbUri = in.readString();
        mode = in.readString();
        // Pairs with writeTypedArray: each element is rebuilt through CuteInfo.CREATOR, and a null
        // array comes back as null.
        cuteInfos = in.createTypedArray(CuteInfo.CREATOR);
    }

    public String getTableThumbUri() {
        return tableThumbUri;
    }

    public void setTableThumbUri(String tableThumbUri) {
        this.tableThumbUri = tableThumbUri;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public CuteInfo[] getCuteInfos() {
        // Returns the stored array itself, so a caller's changes show in this object.
        return cuteInfos;
    }

    public void setCuteInfos(CuteInfo[] cuteInfos) {
        this.cuteInfos = cuteInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tableThumbUri);
        dest.writeString(mode);
        dest.writeTypedArray(cuteInfos, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Creator<CuteGroupInfo> CREATOR = new Creator<CuteGroupInfo>() {
        @Override
        public CuteGroupInfo createFromParcel(Parcel in) {
            return new CuteGroupInfo(in);
        }

        @Override
        public CuteGroupInfo[] newArray(int size) {
            // Parcel uses this to make arrays of this type.
            return new CuteGroupInfo[size];
        }
    };

    @Override
    public String toString() {
        // A null array counts as 0, giving for example CuteGroupInfo{mode='Filter', size=0}.
        return "CuteGroupInfo{mode='" + mode + "', size=" + (cuteInfos == null ? 0 : cuteInfos.length) + "}";
    }
}
