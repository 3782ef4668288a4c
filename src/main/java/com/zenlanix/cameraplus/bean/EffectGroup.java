/*
 * Groups a list of EffectInfo entries under a page name, an optional sub-page and a table
 * thumbnail URI string, and passes them between components as a Parcelable.
 */
package com.zenlanix.cameraplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlanix.cameraplus.database.EffectInfo;

import java.util.ArrayList;
import java.util.List;

public class EffectGroup implements Parcelable {
    private String tableThumbUri;
    private String pageName;
    private String subPage;
    /**
     * Starts empty, but setInfoList or unparceling a list written as null may leave it null.
     */
    private List<EffectInfo> infoList = new ArrayList<>();

    public String getTableThumbUri() {
        return tableThumbUri;
    }

    public void setTableThumbUri(String tableThumbUri) {
        this.tableThumbUri = tableThumbUri;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getSubPage() {
        return subPage;
    }

    public void setSubPage(String subPage) {
        this.subPage = subPage;
    }

    public List<EffectInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<EffectInfo> infoList) {
        this.infoList = infoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tableThumbUri);
        dest.writeString(this.pageName);
        dest.writeString(this.subPage);
        dest.writeTypedList(this.infoList);
    }

    public EffectGroup() {
    }

    protected EffectGroup(Parcel in) {
        this.tableThumbUri = in.readString();
        this.pageName = in.readString();
        this.subPage = in.readString();
        this.infoList = in.createTypedArrayList(EffectInfo.CREATOR);
    }

    /**
     * Android uses this to unparcel the type; newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<EffectGroup> CREATOR = new Parcelable.Creator<EffectGroup>() {
        @Override
        public EffectGroup createFromParcel(Parcel source) {
            return new EffectGroup(source);
        }

        @Override
        public EffectGroup[] newArray(int size) {
            return new EffectGroup[size];
        }
    };
}
