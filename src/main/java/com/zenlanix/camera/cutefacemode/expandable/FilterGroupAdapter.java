/*
 * Adapts a list of FilterGroup objects to the expandable RecyclerView library. Group headers and
 * child rows both use the filter_value_layout, and every child holder shares one
 * CuteSelectListener. Child rows are bound by looking up the child index in the group's
 * CuteGroupInfoForShow face list. When a group whose selectedIndex is zero or more is bound while
 * collapsed, a click on its header is posted to expand it. mAutoExpandedGroups ensures this
 * happens at most once per group for the life of the adapter.
 */
package com.zenlanix.camera.cutefacemode.expandable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanix.camera.cutefacemode.CuteSelectListener;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogUtil;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterGroupAdapter extends ExpandableRecyclerViewAdapter<FilterGroupViewHolder, FilterChildViewHolder> {
    public static final LogUtil.Tag TAG = new LogUtil.Tag(FilterGroupAdapter.class.getSimpleName());
    private List<FilterGroup> mFilterGroupList;
    private CuteSelectListener mSelectedListener;
    /**
     * Set.add returns false for a group already recorded, which is what makes the automatic
     * expansion happen only once per group.
     */
    private final Set<ExpandableGroup> mAutoExpandedGroups = new HashSet<>();

    public FilterGroupAdapter(List<FilterGroup> filterGroupList, CuteSelectListener cuteSelectListener) {
        super(filterGroupList);
        mFilterGroupList = filterGroupList;
        mSelectedListener = cuteSelectListener;
    }

    @Override
    public FilterGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_value_layout, parent, false);
        return new FilterGroupViewHolder(view);
    }

    @Override
    public FilterChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_value_layout, parent, false);
        return new FilterChildViewHolder(view, mSelectedListener);
    }

    @Override
    public void onBindChildViewHolder(FilterChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        com.mediatek.camera.common.debug.LogHelper.d(TAG, "onBindChildViewHolder: flatPosition=" + flatPosition + ",childIndex=" + childIndex);
        FilterGroup filterGroup = (FilterGroup) group;
        // childIndex comes from the library's count of the items passed to super but indexes the
        // face list, so the two lists must have the same length.
        holder.bindChildView(filterGroup.getCuteGroupInfoForShow().getCuteFaceList().get(childIndex),
                filterGroup.getCuteGroupInfoForShow());
    }

    @Override
    public void onBindGroupViewHolder(final FilterGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        com.mediatek.camera.common.debug.LogHelper.d(TAG, "onBindGroupViewHolder: flatPosition=" + flatPosition);
        CuteGroupInfoForShow groupInfoForShow = ((FilterGroup) group).getCuteGroupInfoForShow();
        // A group holding a selected item that is not yet expanded gets expanded once by a posted click
        boolean autoClick = groupInfoForShow.selectedIndex >= 0 && !isExpanded(flatPosition)
                && mAutoExpandedGroups.add(group);
        // The add call is evaluated last, so a group is recorded only when it is about to be
        // auto-expanded. A group first bound while already expanded is not recorded, so if it is
        // later collapsed and rebound, it will be auto-expanded then.
        holder.bindGroupView(groupInfoForShow, flatPosition, isGroupExpanded(flatPosition));
        if(autoClick) {
            // Posting runs the click after the current bind pass, so the expansion does not change
            // the adapter's rows while binding is still in progress.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // The click takes the same path as a user tap on the header, so the library
                    // toggles the group open.
                    holder.onClick(holder.itemView);
                }
            });
        }
    }
    private boolean isExpanded(int flatPos) {
        return isGroupExpanded(flatPos);
    }
}
