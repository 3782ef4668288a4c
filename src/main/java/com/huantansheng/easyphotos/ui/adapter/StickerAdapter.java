/*
 * Binds a list of CuteFaceInfo stickers to grid cells and forwards taps to a listener. Each cell
 * gets a selected or unselected background, a circle-cropped thumbnail loaded through Glide, and a
 * badge that appears only for stickers without a usable local path. The caller owns the list and
 * the selected index, set through plain setters. No setter notifies RecyclerView, so the caller
 * has to request a refresh for a change to show.
 */
package com.huantansheng.easyphotos.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.huantansheng.easyphotos.R;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Used for inflating cells, for Glide requests and for loading badge drawables.
     */
    private Context context;
    private List<CuteFaceInfo> stickers;
    /**
     * Position drawn with the "on" background; -1 matches no position, so nothing is highlighted
     * until a real index is set.
     */
    private int selectedIndex = -1;
    private OnStickerClickListener listener;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference. It must be called before the adapter is laid out, because
     * getItemCount reads this list directly.
     */
    public void setStickers(List<CuteFaceInfo> stickers){
        this.stickers = stickers;
    }

    public List<CuteFaceInfo> getStickers() {
        return stickers;
    }

    /**
     * Stores the index only; the highlight moves once the old and new rows are rebound.
     */
    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_stickpic, null);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final StickerViewHolder stickerViewHolder, final int i) {
        // Both branches set an image because recycled holders still show the previous row's
        // background.
        if (i == selectedIndex){
            stickerViewHolder.background.setImageResource(R.drawable.stickeron);
        }else {
            stickerViewHolder.background.setImageResource(R.drawable.stickeroff);
        }

        // A non-null thumb URL takes priority; otherwise the thumbnail value is loaded, with the
        // same circle crop in both cases.
        if (stickers.get(i).getThumbUrl() != null) {
            Glide.with(context).asBitmap().load(stickers.get(i).getThumbUrl())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(stickerViewHolder.image);
        } else {
            Glide.with(context).asBitmap().load(stickers.get(i).getThumbnail())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(stickerViewHolder.image);
        }

        // The badge shows when the path is empty or still starts with "http", and only if
        // getDrawbleNum() is -1. For example, an "http" path with -1 shows it, but the same path
        // with 3 hides it, as does a local file path.
        if ((TextUtils.isEmpty(stickers.get(i).getPath()) || stickers.get(i).getPath().startsWith("http")) && stickers.get(i).getDrawbleNum() == -1) {
            stickerViewHolder.download.setVisibility(View.VISIBLE);
            // The reward-video flag picks which of the two badge drawables is shown.
            if (stickers.get(i).isShowRewardVideo()) stickerViewHolder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.stickerad));
            else stickerViewHolder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.stickerdown));
        } else {
            stickerViewHolder.download.setVisibility(View.GONE);
        }

        // The bound position i is captured by the handler, so the listener receives the position
        // as it was at bind time.
        if (listener != null) {
            stickerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(stickerViewHolder.itemView, i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Caches the three image views of a cell so binding skips repeated findViewById lookups.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder{
        ImageView background;
        ImageView image;
        ImageView download;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.stick_background);
            image = itemView.findViewById(R.id.stick_image);
            download = itemView.findViewById(R.id.stick_download);
        }
    }

    /**
     * Receives the tapped cell view and its adapter position.
     */
    public interface OnStickerClickListener{
        void onItemClick(View view, int position);
    }
}
