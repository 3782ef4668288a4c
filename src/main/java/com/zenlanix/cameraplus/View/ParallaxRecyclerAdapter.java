/*
 * Wraps a subclass's rows with an optional header at position 0. After setParallaxHeader, every
 * adapter position is shifted down by one before it reaches bindItem, and getItemCount adds one.
 * The header sits inside a FrameLayout wrapper, and a scroll listener moves the inner view by half
 * the wrapper's scroll-off so it lags behind the list. Subclasses supply row creation, binding and
 * count through the three abstract methods.
 */
package com.zenlanix.cameraplus.View;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A list adapter with an optional header as its first row; the header scrolls at half the list's
 * speed. Subclasses bind their own rows, numbered from 0 without the header.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This view type is reserved for the header: a subclass row that returned -2 would get the
     * header's holder from onCreateViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = -2;
    private static final float PARALLAX_RATE = 0.5f;

    private final List<T> data;
    private FrameLayout headerWrapper;

    public ParallaxRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<T> adapter, int position);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, ParallaxRecyclerAdapter<T> adapter, int viewType);

    public abstract int getItemCount(ParallaxRecyclerAdapter<T> adapter);

    /** Shows header as the first row of view, which must be the list this adapter is set on. */
    public void setParallaxHeader(View header, RecyclerView view) {
        headerWrapper = new FrameLayout(header.getContext());
        headerWrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerWrapper.addView(header);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs only while the wrapper is a child of this list. Example: a wrapper top of
                // -200 gives the header a translationY of 100, so it moves up only 100 px while
                // the list scrolls 200.
                if (headerWrapper.getParent() == recyclerView) {
                    header.setTranslationY(-headerWrapper.getTop() * PARALLAX_RATE);
                }
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (headerWrapper != null && position == 0) ? VIEW_TYPE_HEADER : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new RecyclerView.ViewHolder(headerWrapper) {
            };
        }
        return createItemViewHolder(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != VIEW_TYPE_HEADER) {
            // With a header, adapter position 3 binds data row 2.
            bindItem(holder, this, headerWrapper == null ? position : position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return getItemCount(this) + (headerWrapper == null ? 0 : 1);
    }
}
