/*
 * Extends the shared TGN item data with a page name and a page id, and adds them to its Parcel
 * form after the fields the base class writes. TG4Adapter reads the page name to pick a row layout
 * and a click action.
 */
package com.zenlanix.cameraplus.item;

import android.os.Parcel;
import android.os.Parcelable;

public class TG4Item extends TGNBaseItem {
    private String pageName;

    private String pageId;


    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public TG4Item() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must write first and the Parcel constructor must call super(in) first, so both
        // sides agree on the order: base fields, then pageName, then pageId.
        super.writeToParcel(dest, flags);
        dest.writeString(this.pageName);
        dest.writeString(this.pageId);
    }

    protected TG4Item(Parcel in) {
        super(in);
        this.pageName = in.readString();
        this.pageId = in.readString();
    }

    public static final Parcelable.Creator<TG4Item> CREATOR = new Parcelable.Creator<TG4Item>() {
        @Override
        public TG4Item createFromParcel(Parcel source) {
            return new TG4Item(source);
        }

        @Override
        public TG4Item[] newArray(int size) {
            return new TG4Item[size];
        }
    };
}
