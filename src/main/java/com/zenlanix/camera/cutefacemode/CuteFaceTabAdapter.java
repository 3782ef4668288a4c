/*
 * Shows sticker groups as ViewPager pages, each a five-column RecyclerView grid bound to that
 * group's stickers. Pages are built on demand and tracked in mPages, so notifyDataSetChanged can
 * refresh every live grid, and mCurItems remembers the chosen sticker per page index. Every tap
 * goes through onItemClick, which either asks the listener to download, fires the shutter, or
 * clears other selections, marks the sticker and reports it. Because getItemPosition returns
 * POSITION_NONE, every data change makes the pager rebuild its pages.
 */
package com.zenlanix.camera.cutefacemode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mediatek.camera.R;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker pager: one page per sticker group, each a grid of its stickers. A tap on a local
 * sticker applies it, a tap on the one already applied takes a photo, and a tap on a remote one
 * (no path, or an "http" path) asks to download it.
 */
public class CuteFaceTabAdapter extends PagerAdapter {
    private Context mContext;
    private CuteFaceModeUI mCuteFaceModeUI;
    private CuteSelectListener mCuteSelectListener;
    private List<CuteGroupInfoForShow> mCuteGroups = new ArrayList<>();
    /** The sticker last chosen on each page, applied again when the page is shown. */
    private SparseArray<CuteFaceInfo> mCurItems = new SparseArray<>();
    /**
     * Live grids by page index; entries are added by instantiateItem and removed by destroyItem.
     */
    private SparseArray<RecyclerView> mPages = new SparseArray<>();

    public CuteFaceTabAdapter(Context context, CuteFaceModeUI cuteFaceModeUI) {
        mContext = context;
        mCuteFaceModeUI = cuteFaceModeUI;
    }

    public void setCuteSelectListener(CuteSelectListener listener) {
        mCuteSelectListener = listener;
    }

    public void setCuteGroupInfoForShows(List<CuteGroupInfoForShow> groups) {
        mCuteGroups = groups;
        // Page indices refer to the old list, so remembered choices are dropped along with it.
        mCurItems.clear();
        notifyDataSetChanged();
    }

    public List getCuteGroups() {
        return mCuteGroups;
    }

    public CuteFaceInfo getCurItemInfo(int position) {
        return mCurItems.get(position);
    }

    public void setSelectedCutieItem(CuteFaceInfo info) {
        for (int i = 0; i < mCuteGroups.size(); i++) {
            // contains compares with equals, and every page holding the sticker records it;
            // nothing is redrawn here.
            if (mCuteGroups.get(i).getCuteFaceList().contains(info)) {
                mCurItems.put(i, info);
            }
        }
    }

    public void scrollTo(int page, int index) {
        RecyclerView grid = mPages.get(page);
        // Does nothing for a page the pager has not built or for a negative index.
        if (grid != null && index >= 0) {
            grid.scrollToPosition(index);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The pager refresh alone does not rebind grids that stay alive, so each grid's adapter is
        // told as well.
        super.notifyDataSetChanged();
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mCuteGroups.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so the pager destroys and recreates all pages on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The grid itself is the page key returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView grid = new RecyclerView(mContext);
        grid.setLayoutManager(new GridLayoutManager(mContext, 5));
        grid.setAdapter(new CuteGridAdapter(position));
        container.addView(grid);
        // Replaces any earlier grid stored for this position.
        mPages.put(position, grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Removes the entry only while it still points at this grid, so a newer grid stored for
        // the same position is kept.
        if (mPages.get(position) == object) {
            mPages.remove(position);
        }
    }

    private void onItemClick(int page, CuteFaceInfo info) {
        // Without a listener, taps do nothing.
        if (mCuteSelectListener == null) return;
        String path = info.getPath();
        // No path or a web path means the pack is not on the device; onBindViewHolder uses the
        // same test to show the download tip.
        if (path == null || path.startsWith("http")) {
            CuteGroupInfoForShow group = new CuteGroupInfoForShow();
            // The download request is a one-item group holding a new CuteFaceInfo built from info,
            // with the group id taken from the page's group.
            group.addCuteFaceInfo(new CuteFaceInfo(info));
            group.setPageName(info.getPageName());
            group.setSubPage(info.getSubPage());
            group.setGroupId(mCuteGroups.get(page).getGroupId());
            mCuteSelectListener.downloadCute(group);
        } else if (info.isSelected() && info == mCuteFaceModeUI.getSelectedCutie()) {
            mCuteSelectListener.triggerShutterBtn();
        } else {
            // Clearing all selections first leaves this sticker the only marked one across all
            // pages.
            mCuteSelectListener.unSelectedAll();
            info.setSelected(true);
            mCurItems.put(page, info);
            mCuteSelectListener.onCuteClicked(info);
            // Rebinds every grid so both the old and the new selection highlights update.
            notifyDataSetChanged();
        }
    }

    private class CuteGridAdapter extends RecyclerView.Adapter<CuteHolder> {
        /**
         * Fixed at creation; getItemCount guards against the group list shrinking below it.
         */
        private final int mPage;

        CuteGridAdapter(int page) {
            mPage = page;
        }

        @NonNull
        @Override
        public CuteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CuteHolder(LayoutInflater.from(mContext).inflate(R.layout.cute_face_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CuteHolder holder, int position) {
            final CuteFaceInfo info = mCuteGroups.get(mPage).getCuteFaceList().get(position);
            // Clears any Glide load left on a recycled holder, so an old image does not land on
            // this item.
            Glide.with(holder.thumb).clear(holder.thumb);
            // A bitmap already in memory wins over the URL; with neither, the image is blanked.
            if (info.getThumbnail() != null) {
                holder.thumb.setImageBitmap(info.getThumbnail());
            } else if (info.getThumbUrl() != null) {
                Glide.with(holder.thumb).load(info.getThumbUrl()).into(holder.thumb);
            } else {
                holder.thumb.setImageDrawable(null);
            }
            holder.itemView.setSelected(info.isSelected());
            String path = info.getPath();
            holder.downTip.setVisibility(path == null || path.startsWith("http") ? View.VISIBLE : View.GONE);
            // Stickers that show a reward video get a different tip image.
            holder.downTip.setImageResource(info.isShowRewardVideo() ? R.drawable.ic_ad_down_filter : R.drawable.filter_down_tip);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(mPage, info);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a page index past the current list.
            return mPage < mCuteGroups.size() ? mCuteGroups.get(mPage).getCuteFaceList().size() : 0;
        }
    }

    private static class CuteHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView downTip;

        CuteHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.cute_item_thumb);
            downTip = (ImageView) v.findViewById(R.id.cute_item_down_tip);
        }
    }
}
