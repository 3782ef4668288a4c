/*
 * Carries one effect's sku, thumbnail and payload path as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the three strings in the same order (id, thumbUrl, path), or the
 * values come back in the wrong fields.
 */
package com.zenlanix.camera.store;

import android.os.Parcel;
import android.os.Parcelable;

/** One effect offered to other apps: its sku, thumbnail file and payload path (or url). */
public class CuteInfo implements Parcelable {
    private String id;
    private String thumbUrl;
    private String path;

    public CuteInfo() {
    }

    public CuteInfo(String id, String thumbUrl, String path) {
        this.id = id;
        this.thumbUrl = thumbUrl;
        this.path = path;
    }

    protected CuteInfo(Parcel in) {
        id = in.readString();
        thumbUrl = in.readString();
        path = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(thumbUrl);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel machinery looks up this field by the name CREATOR to rebuild CuteInfo
     * objects, and newArray lets typed CuteInfo arrays be unparceled.
     */
    public static final Creator<CuteInfo> CREATOR = new Creator<CuteInfo>() {
        @Override
        public CuteInfo createFromParcel(Parcel in) {
            return new CuteInfo(in);
        }

        @Override
        public CuteInfo[] newArray(int size) {
            return new CuteInfo[size];
        }
    };
}
