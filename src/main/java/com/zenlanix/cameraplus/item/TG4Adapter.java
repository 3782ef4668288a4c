/*
 * Feeds a RecyclerView with the entries of one TG4Item, showing either its plain CuteContent list
 * or its GroupItem list depending on the item's group flag, which is read once at construction.
 * Each row's layout and picture proportions are chosen in onCreateViewHolder from the festival
 * flag and the page name, stored in the holder, and used at bind time to scale the picture to the
 * screen width. Binding fills picture, new/hot badge, title, price and ad icon through
 * CutieManager, and a click either hands one content to CutieManager.clickSingle or passes a group
 * to a filter or sticker start method.
 */
package com.zenlanix.cameraplus.item;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.PageManager;
import com.zenlanix.cameraplus.bean.CuteContent;

import java.util.List;

/**
 * TG4Item 对应的适配器
 */

public class TG4Adapter extends RecyclerView.Adapter<TG4Adapter.MyHolder> {
    public static final String TAG = "TG4Adapter";
    private TG4Item mTG4Item;//数据源
    private boolean isCutie;//是否是Cutie
    private boolean isFestival;//是否是节日
    private Context mContext;
    private String mPageName;//模块名
    private CutieManager mCutieManager;
    private boolean isGroup;
    /**
     * Only one of these two lists is filled, chosen by isGroup in the constructor; the other stays
     * null, so binding has to follow the same flag.
     */
    private List<CuteContent> mContentList;
    private List<GroupItem> mGroupItemList;

    /**
     * Screen width and the two dp spacings are converted to pixels once here and reused by
     * setPicSize for every row.
     */
    private int mScreenWidth;
    private float mDp20ToPx;
    private float mDp6ToPx;

    public TG4Adapter(Activity context, TG4Item tg4Item, boolean isCutie, boolean isFestival) {
        mContext = context;
        mTG4Item = tg4Item;
        this.isCutie = isCutie;
        this.isFestival = isFestival;
        mPageName = mTG4Item.getPageName();
        mCutieManager = CutieManager.getInstance(context);
        isGroup = mTG4Item.isGroup();

        mScreenWidth = ConstUtils.getScreenWidth(context);
        mDp20ToPx = ConstUtils.dp2px(context, 20);
        mDp6ToPx = ConstUtils.dp2px(context, 6);

        LogUtils.d(TAG, "TG4Adapter: mPageName=" + mPageName + ",isGroup=" + isGroup +
                ",isFestival=" + isFestival);

        if (isGroup) {
            mGroupItemList = mTG4Item.getGroupItemList();
        } else {
            mContentList = mTG4Item.getCuteContentList();
        }
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LogUtils.d(TAG, "onCreateViewHolder: mPageName=" + mPageName);
        // The festival layout wins over any page name; otherwise a null or unrecognized page name
        // falls back to the Cutie layout and sizes.
        if (isFestival) {
            view = LayoutInflater.from(mContext).inflate(R.layout.tg4_single_item_festival, parent, false);
            // Arguments are the picture's design width and height in dp and the row count used to
            // scale it; the holder converts the dp values to pixels.
            return new MyHolder(view, 71, 71, 4.16f);
        } else {
            if (mPageName == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.tg4_single_item_cutie, parent, false);
                return new MyHolder(view, 95, 95, 3.16f);
            } else {
                // Matching is case-sensitive, so "cutie" in lower case reaches the fallback below
                // rather than this case, which gives the same layout anyway.
                switch (mPageName) {
                    case "Cutie":
                        view = LayoutInflater.from(mContext).inflate(R.layout.tg4_single_item_cutie, parent, false);
                        return new MyHolder(view, 95, 95, 3.16f);
                    case "Sticker":
                        view = LayoutInflater.from(mContext).inflate(R.layout.tg4_single_item_sticker, parent, false);
                        return new MyHolder(view, 147, 82, 2.3f);
                    case "Filter":
                        view = LayoutInflater.from(mContext).inflate(R.layout.tg4_single_item_filtter, parent, false);
                        return new MyHolder(view, 321, 180, 1.1f);
                    case "PiP":
                        view = LayoutInflater.from(mContext).inflate(R.layout.tg4_single_item_pip, parent, false);
                        return new MyHolder(view, 147, 133, 2.2f);
                }
                view = LayoutInflater.from(mContext).inflate(R.layout.tg4_single_item_cutie, parent, false);
                return new MyHolder(view, 95, 95, 3.16f);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list that isGroup selects, reading it from mTG4Item on each call.
        return null == mTG4Item ? 0 : ((isGroup) ? mTG4Item.getGroupItemList().size(): mTG4Item.getCuteContentList().size());
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        LogUtils.d(TAG, "onBindViewHolder: position=" + position);
        if (isGroup) {
            bindTG4Group(holder, position);
        } else {
            bindTG4Cute(holder, position);
        }
    }

    /**
     * Example with 1080 px width, 6 dp = 18 px, 20 dp = 60 px, rowCnt 3.16: (1080 - 18*3 - 60 -
     * 60*3) / 3.16 ≈ 248 px wide, and the height keeps the widthPx:heightPx ratio.
     */
    private void setPicSize(View pic, float widthPx, float heightPx, float rowCnt) {
        // 按每行个数及间距计算实际宽度，再按原始宽高比计算实际高度
        float realWidth = (mScreenWidth - mDp6ToPx * ((int) rowCnt) - mDp20ToPx - mDp20ToPx * ((int) rowCnt)) / rowCnt;
        // Height keeps the design aspect ratio; a Filter picture of 321 by 180 dp scaled to 900 px
        // wide becomes 504 px high after the int cast.
        float realHeight = realWidth * heightPx / widthPx;
        LogUtils.d(TAG, "setPicSize: original size=" + widthPx + "*" + heightPx + ",new size=" + realWidth + "*" + realHeight);

        // Writes straight into the view's existing layout params, and the int cast truncates, so
        // 248.7 px becomes 248.
        pic.getLayoutParams().width = (int) realWidth;
        pic.getLayoutParams().height = (int) realHeight;
    }

    private void bindTG4Cute(MyHolder holder, int position) {
        final CuteContent cuteContent = mContentList.get(position);
        // An image type of 0 uses default_312_312 as the placeholder; any other value uses
        // default_1008_450.
        int defaultImage = (mTG4Item.getImageType() == 0) ? R.drawable.default_312_312 : R.drawable.default_1008_450;
        if (holder.rowCnt > 0) {
            setPicSize(holder.pic, holder.picWidthPx, holder.picHeightPx, holder.rowCnt);
        }
        ConstUtils.bindImageView(mContext, holder.pic, cuteContent.getShowpicUrl(), defaultImage);
        mCutieManager.setNewHot(holder.subscript, cuteContent);
        holder.title.setText(cuteContent.getName());
        // The boolean from setPrice drives the ad icon: true shows it, false removes it from
        // layout with GONE.
        boolean hasAd = mCutieManager.setPrice(holder.priceBg, holder.tvPrice, cuteContent);
        holder.adIcon.setVisibility(hasAd ? View.VISIBLE : View.GONE);

        // A sub-page name is looked up from the content's second type only on the Cutie page,
        // compared ignoring case; festival rows report their page as "Festival" instead of the
        // module name.
        final String subPage = ("Cutie".equalsIgnoreCase(mPageName)) ? PageManager.getInstance().getSubPageNameForType(cuteContent.getSecoudType()) : null;
        final String finalPageName = isFestival ? "Festival" : mPageName;
        // After a download finishes, the callback only raises the refresh flag in CutieManager.
        ConstUtils.click(holder.item, new Runnable() {
            @Override
            public void run() {
                mCutieManager.clickSingle(cuteContent, finalPageName, subPage, isCutie, mContext, holder.tvPrice, holder.priceBg, new CutieManager.DownCallback() {
                    @Override
                    public void onDownloaded() {
                        mCutieManager.setRefreshFlag();
                    }
                });
            }
        });
    }

    private void bindTG4Group(@NonNull MyHolder holder, int position) {
        // The badge comes from the group's first content, while picture, name and price come from
        // the group itself.
        final GroupItem groupItem = mGroupItemList.get(position);
        List<CuteContent> cuteContents = groupItem.getGroupContents();
        int defaultImage = (mTG4Item.getImageType() == 0) ? R.drawable.default_312_312 : R.drawable.default_1008_450;
        if (holder.rowCnt > 0) {
            setPicSize(holder.pic, holder.picWidthPx, holder.picHeightPx, holder.rowCnt);
        }
        ConstUtils.bindImageView(mContext, holder.pic, groupItem.getShowPic(), defaultImage);

        // An empty group has no content to mark as new or hot, so its subscript is cleared.
        if (cuteContents.size() > 0) {
            mCutieManager.setNewHot(holder.subscript, cuteContents.get(0));
        } else {
            holder.subscript.setImageDrawable(null);
        }
        holder.title.setText(groupItem.getGroupName());
        boolean hasAd = mCutieManager.setPrice(holder.priceBg, holder.tvPrice, groupItem);
        holder.adIcon.setVisibility(hasAd ? View.VISIBLE : View.GONE);

        // Only the Filter and Sticker pages react to a group click, each passing the group to its
        // matching CutieManager start method; any other or null page name does nothing.
        ConstUtils.click(holder.item, new Runnable() {
            @Override
            public void run() {
                if (mPageName != null) {
                    switch (mPageName) {
                        case "Filter":
                            mCutieManager.startFilterGroup(mContext, groupItem, mPageName);
                            break;
                        case "Sticker":
                            mCutieManager.startStickerGroup(mContext, groupItem, mPageName);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Caches the row's child views and the per-layout picture sizing, converting dp to pixels with
     * the adapter's context, which it can read because it is an inner class.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ViewGroup item;
        ImageView pic;
        ImageView subscript;
        TextView title;
        ViewGroup priceBg;
        TextView tvPrice;
        View adIcon;

        float picWidthPx;
        float picHeightPx;
        float rowCnt;

        MyHolder(@NonNull View itemView, int picWidthDp, int picHeightDp, float rowCnt) {
            // Delegates to the view-only constructor for the view lookups, then adds sizing; the
            // view-only form leaves rowCnt at 0, which makes binding skip resizing.
            this(itemView);
            this.picWidthPx = ConstUtils.dp2px(mContext, picWidthDp);
            this.picHeightPx = ConstUtils.dp2px(mContext, picHeightDp);
            this.rowCnt = rowCnt;
        }

        MyHolder(@NonNull View itemView) {
            super(itemView);
            // Each layout variant must define these ids; a missing one leaves that field null.
            item = itemView.findViewById(R.id.tg4_single_item);
            pic = itemView.findViewById(R.id.tg4_pic);
            subscript = itemView.findViewById(R.id.tg4_subscript);
            title = itemView.findViewById(R.id.tg4_title);
            priceBg = itemView.findViewById(R.id.tg4_price_bg);
            tvPrice = itemView.findViewById(R.id.tg4_price);
            adIcon = itemView.findViewById(R.id.iv_ad);
        }
    }
}
