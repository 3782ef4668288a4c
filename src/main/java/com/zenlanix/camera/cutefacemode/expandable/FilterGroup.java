/*
 * Expandable group model that keeps the CuteGroupInfoForShow it was built from alongside the
 * library's title and child items. This lets the adapter read the group's display data and face
 * list when binding.
 */
package com.zenlanix.camera.cutefacemode.expandable;

import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class FilterGroup extends ExpandableGroup<CuteFaceInfo> {
    /**
     * Child rows are bound from this object's face list, not from the items passed to super, so
     * both must list the same children in the same order.
     */
    private CuteGroupInfoForShow mCuteGroupInfoForShow;
    public FilterGroup(String title, List<CuteFaceInfo> items, CuteGroupInfoForShow groupInfoForShow) {
        super(title, items);
        mCuteGroupInfoForShow = groupInfoForShow;
    }

    public CuteGroupInfoForShow getCuteGroupInfoForShow() {
        return mCuteGroupInfoForShow;
    }

    public void setCuteGroupInfoForShow(CuteGroupInfoForShow mCuteGroupInfoForShow) {
        this.mCuteGroupInfoForShow = mCuteGroupInfoForShow;
    }
}
