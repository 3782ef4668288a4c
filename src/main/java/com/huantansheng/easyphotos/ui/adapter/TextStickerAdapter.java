/*
 * Lists text sticker presets and hands the tapped entry's value to a listener. The list is built
 * once in the constructor: a hint entry first, then a date entry, then every entry of
 * StickerModel.textDataList as it stood at that moment. Each row shows the entry's name; a tap
 * passes its stickerValue to the listener and redraws all rows.
 */
package com.huantansheng.easyphotos.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.models.sticker.StickerModel;
import com.huantansheng.easyphotos.models.sticker.entity.TextStickerData;

import java.util.ArrayList;
import java.util.List;

public class TextStickerAdapter extends RecyclerView.Adapter<TextStickerAdapter.TextStickerViewHolder> {
    private List<TextStickerData> items;
    private OnTextStickerClickListener listener;

    public TextStickerAdapter(Context context, OnTextStickerClickListener listener) {
        this.listener = listener;
        // Owned by this adapter. Later changes to StickerModel.textDataList are not reflected,
        // since its entries are copied in here.
        items = new ArrayList<TextStickerData>();
        // Inserting at index 0 of the empty list keeps the hint entry first.
        items.add(0, new TextStickerData(context.getString(R.string.text_sticker_hint_name_easy_photos), context.getString(R.string.text_sticker_hint_easy_photos)));
        // The value for this entry is the literal string "-1", which is what the listener receives
        // when it is tapped.
        items.add(new TextStickerData(context.getString(R.string.text_sticker_date_easy_photos), "-1"));
        // Copies the shared entries after the two built-in ones, so they start at position 2.
        items.addAll(StickerModel.textDataList);
    }

    @NonNull
    @Override
    public TextStickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the RecyclerView's layout params apply
        // to the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_sticker_easy_photos, parent, false);
        TextStickerViewHolder viewHolder = new TextStickerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TextStickerViewHolder holder, int position) {
        final TextStickerData data = items.get(position);
        holder.nameView.setText(data.stickerName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws only when a listener exists; without one a tap does nothing.
                if (listener != null) {
                    listener.onStickerSelected(data.stickerValue);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing if the list is null.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the text view that shows the sticker name.
     */
    public static class TextStickerViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public TextStickerViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.puzzle);
        }
    }

    public interface OnTextStickerClickListener {
        void onStickerSelected(String text);
    }
}
