/*
 * Header view for one filter group. It reuses the filter item layout with the arrow, download
 * badge and selected background hidden, and shows the group's sub page as its title. The icon
 * switches between a back image while the group is expanded and the group thumbnail while it is
 * collapsed. bindGroupView caches the thumbnail bitmap and URL. The library's expand and collapse
 * callbacks then use that cache to swap the icon without needing the group data again.
 */
package com.zenlanix.camera.cutefacemode.expandable;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.bumptech.glide.Glide;
import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogUtil;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class FilterGroupViewHolder extends GroupViewHolder {
    public static final LogUtil.Tag TAG = new LogUtil.Tag(FilterGroupViewHolder.class.getSimpleName());
    private View item;
    private ImageView icon;
    private TextView title;
    private int flatPos;
    private boolean isExpand;
    /**
     * The thumbnail bitmap and URL are cached from the last bind so collapse can restore the icon.
     */
    private Bitmap thumbRes;
    private String thumbUrl;

    FilterGroupViewHolder(View itemView) {
        super(itemView);
        isExpand = false;
        item = itemView.findViewById(R.id.itemView);
        icon = (ImageView) itemView.findViewById(R.id.filter_value_image);
        // Child rows share this layout, so the hiding and scale type set here apply only to group
        // headers.
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((ImageView) itemView.findViewById(R.id.filter_arrow)).setVisibility(View.GONE);
        ((ImageView) itemView.findViewById(R.id.filter_down_tip)).setVisibility(View.GONE);
        ((ImageView) itemView.findViewById(R.id.filter_selected_bg)).setVisibility(View.GONE);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public void bindGroupView(CuteGroupInfoForShow groupInfoForShow, int flatPos, boolean isExpanded) {
        isExpand = isExpanded;
        item.setBackgroundResource(R.color.filter_item_bg);
        thumbRes = groupInfoForShow.getThumbnailEnable();
        thumbUrl = groupInfoForShow.getGroupThumbUrl();
        // A header bound as expanded shows the back image. Otherwise the thumbnail is used, with
        // the bitmap preferred over the URL; if both are null, the icon keeps its previous image.
        if(isExpand) {
            icon.setImageResource(R.drawable.filter_group_back);
        } else {
            if (thumbRes != null) {
                icon.setImageBitmap(thumbRes);
            } else if(thumbUrl != null){
                Glide.with(icon).load(thumbUrl).into(icon);
            }
        }

        String subPage = groupInfoForShow.getSubPage();
        title.setText(subPage);
        this.flatPos = flatPos;
        com.mediatek.camera.common.debug.LogHelper.d(TAG, "bindGroupView: flatPos=" + flatPos);
    }

    @Override
    public void expand() {
        isExpand = true;
        com.mediatek.camera.common.debug.LogHelper.d(TAG, "expand: flatPos=" + flatPos);

        // Expanding changes only the icon; the title and background set at bind time stay as they
        // are.
        icon.setImageResource(R.drawable.filter_group_back);
    }

    @Override
    public void collapse() {
        isExpand = false;
        com.mediatek.camera.common.debug.LogHelper.d(TAG, "collapse: flatPos=" + flatPos);
        // Collapsing makes the same bitmap-then-URL choice as bindGroupView, using the values
        // cached at the last bind.
        if(thumbRes != null) {
            icon.setImageBitmap(thumbRes);
        } else if(thumbUrl != null) {
            Glide.with(icon).load(thumbUrl).into(icon);
        }
    }

}
