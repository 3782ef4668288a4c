/*
 * Holds one group of CuteFaceInfo items for display: a page name and optional sub-page, an enabled
 * thumbnail and a greyed one, an enable flag and a selection index. Setting the page name or
 * sub-page also copies the value into each item already in the list. setupThumbnail fills an
 * ImageView from the cached bitmaps, loading the enabled one through CutieManager on first use and
 * desaturating it for the disabled state. The group is passed between components as a Parcelable
 * whose writes and reads must stay in the same order.
 */
package com.zenlanix.cameraplus.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CuteGroupInfoForShow implements Parcelable {
    public static final String TAG = "CuteGroupInfoForShow";
    private String pageName;
    private String subPage;
    private Bitmap thumbnailEnable;
    private Bitmap thumbnailDisable;
    /**
     * Starts empty, but setCuteFaceList or unparceling a list written as null can leave it null;
     * the page setters and the single-item add guard against that.
     */
    private List<CuteFaceInfo> cuteFaceList = new ArrayList<>();
    private String groupId;
    private int index = 0;
    private String groupThumbUrl;
    private boolean enable = false;
    public int selectedIndex = -1;


    public String getGroupThumbUrl() {
        return groupThumbUrl;
    }

    public void setGroupThumbUrl(String groupThumbUrl) {
        this.groupThumbUrl = groupThumbUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSubPage() {
        return subPage;
    }

    /**
     * Overwrites the sub-page on each item now in the list; items added later are not updated. A
     * null list skips this step but the value is still stored.
     */
    public void setSubPage(String subPage) {
        this.subPage = subPage;
        if (cuteFaceList == null) return;
        for (CuteFaceInfo f : cuteFaceList) {
            f.setSubPage(subPage);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
        if (cuteFaceList == null) return;
        for (CuteFaceInfo f : cuteFaceList) {
            f.setPageName(pageName);
        }
    }

    /**
     * Adds nothing when the list is null or already holds an entry equal to the argument by
     * CuteFaceInfo's equals, so repeated calls with one item add it once.
     */
    public void addCuteFaceInfo(CuteFaceInfo cuteFaceInfo) {
        if (cuteFaceList != null && !cuteFaceList.contains(cuteFaceInfo)) {
            cuteFaceList.add(cuteFaceInfo);
        }
    }

    /**
     * Appends all entries with no duplicate check, unlike the single-item overload.
     */
    public void addCuteFaceInfo(List<CuteFaceInfo> cuteFaceInfoList) {
        cuteFaceList.addAll(cuteFaceInfoList);
    }

    /**
     * Inserts at position index and shifts later items right; index must lie from 0 to the list
     * size or List.addAll throws IndexOutOfBoundsException.
     */
    public void addCuteFaceInfo(int index, List<CuteFaceInfo> cuteFaceInfoList) {
        cuteFaceList.addAll(index, cuteFaceInfoList);
    }

    public void removeCuteFaceInfo(CuteFaceInfo cuteFaceInfo) {
        cuteFaceList.remove(cuteFaceInfo);
    }

    public void removeCuteFaceInfo(List<CuteFaceInfo> cuteFaceInfoList) {
        cuteFaceList.removeAll(cuteFaceInfoList);
    }

    public Bitmap getThumbnailEnable() {
        return thumbnailEnable;
    }

    public void setThumbnailEnable(Bitmap thumbnailEnable) {
        this.thumbnailEnable = thumbnailEnable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<CuteFaceInfo> getCuteFaceList() {
        return cuteFaceList;
    }

    public void setCuteFaceList(List<CuteFaceInfo> cuteFaceList) {
        this.cuteFaceList = cuteFaceList;
    }

    public Bitmap getThumbnailDisable() {
        return thumbnailDisable;
    }

    public void setThumbnailDisable(Bitmap thumbnailDisable) {
        this.thumbnailDisable = thumbnailDisable;
    }

    /**
     * With enable true it shows thumbnailEnable, otherwise a grey copy made on first need and
     * cached in thumbnailDisable. With no enabled bitmap yet, it looks up a resource id through
     * CutieManager, decodes it into thumbnailEnable and calls itself once. That call finds the
     * bitmap set and takes the first branch, so the recursion stops; if decoding yields null the
     * view is left unchanged.
     */
    public void setupThumbnail(ImageView imageView) {
        LogUtils.d(TAG, "setupThumbnail: thumbnailEnable=" + thumbnailEnable +
                ",pageName=" + pageName + ",subPage=" + subPage + ",groupThumbUrl=" + groupThumbUrl);
        if (thumbnailEnable != null) {
            if (enable) {
                imageView.setImageBitmap(thumbnailEnable);
            } else {
                if (thumbnailDisable == null) {
                    thumbnailDisable = grey(thumbnailEnable);
                }
                LogUtils.d(TAG, "setupThumbnail: thumbnailDisable grey=" + thumbnailDisable);
                if (thumbnailDisable == null) return;
                imageView.setImageBitmap(thumbnailDisable);
            }
        } else {
            // The sub-page is the lookup key unless it is empty; TextUtils.isEmpty counts null as
            // empty, so subPage null or "" with pageName "a" uses "a".
            String s = TextUtils.isEmpty(subPage)? pageName: subPage;
            int tableThumb = CutieManager.getInstance(imageView.getContext()).
                    getTableThumb(s, null);
            thumbnailEnable = BitmapFactory.decodeResource(imageView.getResources(),
                    tableThumb);
            if (thumbnailEnable != null) {
                setupThumbnail(imageView);
            }
        }

    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of equal size through a colour matrix with
     * saturation 0, turning each pixel grey while keeping its alpha. The source is not modified;
     * null input gives null.
     */
    private static Bitmap grey(Bitmap srcBitmap) {
        if (srcBitmap == null) return null;
        Bitmap bmpGrayscale = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(srcBitmap, 0, 0, paint);
        return bmpGrayscale;
    }

    @Override
    public String toString() {
        return "CuteGroupInfoForShow{" +
                "pageName='" + pageName + '\'' +
                ", subPage='" + subPage + '\'' +
                ", thumbnailEnable='" + thumbnailEnable + '\'' +
                ", enable=" + enable + '\'' +
                ", groupId=" + groupId + '\'' +
                ", selectedIndex=" + selectedIndex + '\'' +
                ", cute size=" + (cuteFaceList == null ? "null" : cuteFaceList.size()) +
                '}';
    }

    /**
     * Equal when page name and sub-page match, null matching null; group id, items, thumbnails and
     * flags are ignored, and a subclass instance never equals a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CuteGroupInfoForShow that = (CuteGroupInfoForShow) o;
        return Objects.equals(getPageName(), that.getPageName())
                && Objects.equals(getSubPage(), that.getSubPage());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageName);
        dest.writeString(this.subPage);
        dest.writeTypedList(this.cuteFaceList);
        dest.writeParcelable(this.thumbnailEnable, flags);
        dest.writeParcelable(this.thumbnailDisable, flags);
        dest.writeString(this.groupId);
        dest.writeInt(this.index);
        dest.writeString(this.groupThumbUrl);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectedIndex);
    }

    

    public static final Creator<CuteGroupInfoForShow> CREATOR = new Creator<CuteGroupInfoForShow>() {
        public CuteGroupInfoForShow createFromParcel(Parcel source) {
            return new CuteGroupInfoForShow(source);
        }

        public CuteGroupInfoForShow[] newArray(int size) {
            return new CuteGroupInfoForShow[size];
        }
    };

    public CuteGroupInfoForShow() {
    }

    protected CuteGroupInfoForShow(Parcel in) {
        this.pageName = in.readString();
        this.subPage = in.readString();
        this.cuteFaceList = in.createTypedArrayList(CuteFaceInfo.CREATOR);
        this.thumbnailEnable = in.readParcelable(Bitmap.class.getClassLoader());
        this.thumbnailDisable = in.readParcelable(Bitmap.class.getClassLoader());
        this.groupId = in.readString();
        this.index = in.readInt();
        this.groupThumbUrl = in.readString();
        this.enable = in.readByte() != 0;
        this.selectedIndex = in.readInt();
    }
}
