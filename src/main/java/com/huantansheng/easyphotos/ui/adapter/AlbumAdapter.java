/*
 * Binds each entry of a list to a row that shows an album's cover, name and picture count, and
 * reports row taps to a listener. Entries are held as Objects and cast to AlbumItem at bind time.
 * The cover is loaded with Glide from the album's first picture path.
 */
package com.huantansheng.easyphotos.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.models.album.entity.AlbumItem;

import java.util.ArrayList;

/**
 * The album list of AlbumDialog2: cover, name and count of each album.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Context context;
    /**
     * Typed as Object, but onBindViewHolder casts every element to AlbumItem, so an element of any
     * other type throws ClassCastException there.
     */
    private ArrayList<Object> items;
    private OnAlbumItemClickListener listener;

    public AlbumAdapter(Context context, ArrayList<Object> items, OnAlbumItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, final int position) {
        AlbumItem album = (AlbumItem) items.get(position);
        holder.name.setText(album.name);
        holder.count.setText(String.valueOf(album.photos.size()));
        // The cover is the album's first picture, which is the newest in AlbumModel's order. An
        // album with no pictures loads no cover.
        if (!album.photos.isEmpty()) {
            Glide.with(context).load(album.photos.get(0).path).into(holder.cover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed as both arguments.
                listener.onItemClick(position, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;

        AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_cover);
            name = itemView.findViewById(R.id.album_name);
            count = itemView.findViewById(R.id.album_count);
        }
    }

    /**
     * This adapter always passes the same value as position and index.
     */
    public interface OnAlbumItemClickListener {
        void onItemClick(int position, int index);
    }
}
