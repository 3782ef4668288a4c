/*
 * Holds a list row's type and image type and parcels both ints. A subclass that adds fields must
 * call this Parcel constructor and super.writeToParcel before handling its own fields, so the two
 * ints stay at the front.
 */
package com.zenlanix.cameraplus.item;

import android.os.Parcel;
import android.os.Parcelable;

/** Base of the store's list rows: the row's model style (type) and its image type. */
public class BaseItem implements Parcelable {
    protected int mType;
    protected int mImageType;

    public BaseItem() {
    }

    protected BaseItem(Parcel in) {
        mType = in.readInt();
        mImageType = in.readInt();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getImageType() {
        return mImageType;
    }

    public void setImageType(int imageType) {
        this.mImageType = imageType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mImageType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
