/*
 * Carries a tab's page name, page id and optional mark as a Parcelable, so a tab can go into a
 * Bundle or Intent. The constructor takes only the name and id, so the mark stays null until
 * setModelMark is called.
 */
package com.zenlanix.cameraplus.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One store tab: its page name and id, and the server's mark for it (e.g. Festival). */
public class TabBean implements Parcelable {
    private String pageName;
    private String pageId;
    private String modelMark;

    public TabBean(String pageName, String pageId) {
        this.pageName = pageName;
        this.pageId = pageId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, id, mark. A null mark
     * survives the round trip because Parcel.writeString accepts null.
     */
    protected TabBean(Parcel in) {
        pageName = in.readString();
        pageId = in.readString();
        modelMark = in.readString();
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public String getModelMark() {
        return modelMark;
    }

    public void setModelMark(String modelMark) {
        this.modelMark = modelMark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeString(pageId);
        dest.writeString(modelMark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabBean> CREATOR = new Creator<TabBean>() {
        @Override
        public TabBean createFromParcel(Parcel in) {
            return new TabBean(in);
        }

        @Override
        public TabBean[] newArray(int size) {
            return new TabBean[size];
        }
    };

    @Override
    public String toString() {
        return "TabBean{pageName='" + pageName + "', pageId='" + pageId + "', modelMark='" + modelMark + "'}";
    }
}
