/*
 * Binds one filter item (a CuteFaceInfo) in the expandable filter list. Each row shows a thumbnail
 * and a name, plus a selected background and arrow when the item is selected. A download badge
 * appears when the item's path is null or starts with "http". Tapping an item that is not yet
 * local sends a one-item CuteGroupInfoForShow carrying its page, sub page and parent group id to
 * downloadCute. Tapping a local item clears every selection through the listener, marks this item
 * selected and reports onCuteClicked and onFilterChanged(false). bindChildView must run before any
 * tap, since it sets the info and group the tap uses.
 */
package com.zenlanix.camera.cutefacemode.expandable;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanix.camera.cutefacemode.CuteSelectListener;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.bumptech.glide.Glide;
import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class FilterChildViewHolder extends ChildViewHolder {
    public static final LogUtil.Tag TAG = new LogUtil.Tag(FilterChildViewHolder.class.getSimpleName());
    private View item;
    private TextView title;
    private ImageView childIcon;
    private ImageView selectRec; //选中背景
    private ImageView downTip; //下载的提示
    private ImageView filterArrow;

    /**
     * Both of these fields are replaced on every bind and read by clickFilter, so a tap always
     * refers to the last item bound to this holder.
     */
    private CuteFaceInfo cuteFaceInfo;
    private CuteSelectListener mSelectedListener;
    private CuteGroupInfoForShow mCuteGroupInfoForShow;

    FilterChildViewHolder(View itemView, CuteSelectListener selectedListener) {
        super(itemView);
        mSelectedListener = selectedListener;
        item = itemView.findViewById(R.id.itemView);
        filterArrow = (ImageView) itemView.findViewById(R.id.filter_arrow);
        downTip = (ImageView)itemView.findViewById(R.id.filter_down_tip);
        selectRec = (ImageView) itemView.findViewById(R.id.filter_selected_bg);
        title = (TextView) itemView.findViewById(R.id.title);
        childIcon = (ImageView) itemView.findViewById(R.id.filter_value_image);
    }

    public void bindChildView(CuteFaceInfo faceInfo, CuteGroupInfoForShow cuteGroupInfoForShow) {
        LogHelper.d(TAG, "bindChildView: info=" + faceInfo);
        Bitmap thumbnailEnable = faceInfo.getThumbnail();
        String thumbUrl = faceInfo.getThumbUrl();
        // A ready bitmap takes precedence over loading the URL with Glide. If both are null, the
        // icon keeps whatever image the recycled view last showed.
        if(thumbnailEnable != null) {
            childIcon.setImageBitmap(thumbnailEnable);
        } else if(thumbUrl != null) {
            Glide.with(childIcon).load(thumbUrl).into(childIcon);
        }

        this.cuteFaceInfo = faceInfo;
        mCuteGroupInfoForShow = cuteGroupInfoForShow;
        // Binding a selected item also reports it to the listener as the selected filter. This
        // happens again every time that row is rebound, for example when it scrolls back into
        // view.
        if (faceInfo.isSelected()) {
            mSelectedListener.setSelectedFilter(faceInfo);
            selectRec.setVisibility(View.VISIBLE);
            filterArrow.setVisibility(View.VISIBLE);
        } else {
            selectRec.setVisibility(View.GONE);
            filterArrow.setVisibility(View.GONE);
        }

        // A null path or one starting with "http" counts as not downloaded and shows a badge.
        // Items flagged to show a reward video get the ad badge image instead of the plain
        // download image.
        if (faceInfo.getPath() == null || faceInfo.getPath().startsWith("http")) {
            if(faceInfo.isShowRewardVideo()) {
                downTip.setImageResource(R.drawable.ic_ad_down_filter);
            } else {
                downTip.setImageResource(R.drawable.filter_down_tip);
            }
            downTip.setVisibility(View.VISIBLE);
        } else {
            downTip.setVisibility(View.GONE);
        }

        title.setText(cuteFaceInfo.getName());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFilter();
            }
        });
    }

    //item点击事件
    private void clickFilter() {
        if (mSelectedListener == null) {
            LogHelper.w(TAG, "CuteValueHolder: in initialise");
            return;
        }
        LogHelper.d(TAG, "CuteValueHolder: item click path=" + cuteFaceInfo.getPath() + ",id=" + cuteFaceInfo.getId());
        // Here any path that contains "http" anywhere is sent to download, while the badge test in
        // bindChildView only checks the start of the path.
        if (cuteFaceInfo.getPath() == null || cuteFaceInfo.getPath().contains("http")) {
            CuteGroupInfoForShow cuteGroupInfoForShow = new CuteGroupInfoForShow();
            // The download request receives a CuteFaceInfo built from the shown one by its
            // constructor, not the shown object itself. The group id comes from the group passed
            // at bind time.
            cuteGroupInfoForShow.addCuteFaceInfo(new CuteFaceInfo(cuteFaceInfo));
            cuteGroupInfoForShow.setPageName(cuteFaceInfo.getPageName());
            cuteGroupInfoForShow.setSubPage(cuteFaceInfo.getSubPage());
            cuteGroupInfoForShow.setGroupId(mCuteGroupInfoForShow.getGroupId());
            LogHelper.d(TAG, "clickFilter: cuteGroupInfoForShow=" + cuteGroupInfoForShow);
            mSelectedListener.downloadCute(cuteGroupInfoForShow);
        }else{
            // Clearing all selections before marking this item leaves it as the only selected one.
            // Only this row's background is shown directly; other rows change only when they are
            // rebound.
            mSelectedListener.unSelectedAll();
            cuteFaceInfo.setSelected(true);
            mSelectedListener.setSelectedFilter(cuteFaceInfo);
            selectRec.setVisibility(View.VISIBLE);
            if (mSelectedListener != null) {
                mSelectedListener.onCuteClicked(cuteFaceInfo);
            }
            mSelectedListener.onFilterChanged(false);
        }
    }
}
