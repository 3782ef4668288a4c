/*
 * Fills grid cells from a list of Photo, loading each file by path with Glide and showing the
 * selected mark according to photo.selected. A tap only reports the position captured at bind
 * time. The listener changes the state and must notify the adapter so that the mark is redrawn.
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
import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.List;

/**
 * The picture grid of the album screens; a selected picture shows its mark.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder> {
    private Context context;
    /**
     * This is the caller's list itself, so changes the caller makes appear only after a notify
     * call.
     */
    private List<Photo> photos;
    private OnPhotoClickListener listener;

    public PhotosAdapter(Context context, List<Photo> photos, OnPhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and rebinds every cell.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, final int position) {
        Photo photo = photos.get(position);
        Glide.with(context).load(photo.path).into(holder.image);
        // The mark reflects photo.selected only at bind time, so after a toggle the caller must
        // notify that position, as PuzzleSelectorActivity does.
        holder.mark.setVisibility(photo.selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View mark;

        PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.photo_image);
            mark = itemView.findViewById(R.id.photo_selected);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }
}
