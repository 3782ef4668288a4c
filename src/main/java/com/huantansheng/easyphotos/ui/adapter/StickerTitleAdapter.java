/*
 * Shows sticker groups as a row of circle-cropped thumbnails and underlines the one at the
 * selected index. Thumbnails come from the group thumb URL when it is non-null, otherwise from the
 * enabled thumbnail. Taps go to an optional listener with the row position. The caller sets the
 * groups and the selection through setters that do not notify RecyclerView, so it has to trigger
 * the redraw itself.
 */
package com.huantansheng.easyphotos.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.huantansheng.easyphotos.R;

import java.util.ArrayList;
import java.util.List;

public class StickerTitleAdapter extends RecyclerView.Adapter<StickerTitleAdapter.TitleViewHolder> {
    private Context context;
    /**
     * Starts at 0, so the first group is underlined before anything is chosen.
     */
    private int selectedIndex = 0;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setGroups supplies real data.
     */
    private List<CuteGroupInfoForShow> groups = new ArrayList<>();
    private OnTitleClickListener listener;

    public StickerTitleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the reference without notifying; the caller refreshes afterwards.
     */
    public void setGroups(List<CuteGroupInfoForShow> groups) {
        this.groups = groups;
    }

    /**
     * Only records the index; rows show the new underline when they are rebound.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sticktitle, null);
        return new TitleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final TitleViewHolder titleViewHolder, final int i) {
        // Both visibility states are set explicitly because recycled holders keep the last row's
        // underline.
        if (i == selectedIndex) {
            titleViewHolder.line.setVisibility(View.VISIBLE);
        } else {
            titleViewHolder.line.setVisibility(View.GONE);
        }

        // Uses the group thumb URL when non-null, falling back to the enabled thumbnail; both are
        // circle-cropped.
        if (groups.get(i).getGroupThumbUrl() != null) {
            Glide.with(context).asBitmap().load(groups.get(i).getGroupThumbUrl())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(titleViewHolder.circle);
        } else {
            Glide.with(context).asBitmap().load(groups.get(i).getThumbnailEnable())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(titleViewHolder.circle);
        }

        // With no listener, no click handler is attached; the bound position i is what a later tap
        // reports.
        if (listener != null) {
            titleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(titleViewHolder.itemView, i);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Holds the underline and thumbnail views of one title cell.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder{
        ImageView line;
        ImageView circle;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.stick_title_circle);
            line = itemView.findViewById(R.id.stick_title_line);
        }
    }

    public interface OnTitleClickListener{
        void onItemClick(View view, int position);
    }
}
