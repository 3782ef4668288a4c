package com.mediatek.camera.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Holds the indicator views registered by features and lays them out sorted by priority.
 */
public class IndicatorManager extends AbstractViewManager {
    private static final LogUtil.Tag
            logger = new LogUtil.Tag(IndicatorManager.class.getSimpleName());

    private LinearLayout indicatorLayout;
    //key value is used to sort all indicator items.
    private ConcurrentSkipListMap<Integer, View> indicators = new ConcurrentSkipListMap<Integer, View>();

    /**
     * Constructor of IndicatorManager.
     * @param app        The Apps.
     * @param parentView The parent view of indicator view.
     */
    public IndicatorManager(IApp app, ViewGroup parentView) {
        super(app, parentView);
    }


    @Override
    protected View getView() {
        // Rebuilding here lays out indicators that were registered before the layout was found.
        indicatorLayout = (LinearLayout) mParentView.findViewById(R.id.indicator_view);
        rebuildIndicators();
        return indicatorLayout;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Clickable is toggled too so disabled indicators ignore taps.
        if (indicatorLayout != null) {
            int indicatorCount = indicatorLayout.getChildCount();
            for (int i = 0; i < indicatorCount; i++) {
                View view = indicatorLayout.getChildAt(i);
                view.setEnabled(enabled);
                view.setClickable(enabled);
            }
        }
    }

    /**
     * Register an indicator view to the indicator layout.
     *
     * @param itemView Indicator view of a feature.
     * @param index    icon index,it's very important,this number will be used to sort to
     *                 store icon item.
     */
    public void register(View itemView, int index) {
        LogHelper.d(logger,"[registerToIndicatorView] priority = " + index);
        // The check is size > 5, so a sixth indicator is still accepted and a seventh is refused.
        if (indicators.size() > 5) {
            LogHelper.w(logger,"already reach to limit number : " + 5);
            return;
        }
        // The same view is never added twice. A different view under an index already in use
        // replaces the earlier one.
        if (!indicators.containsValue(itemView)) {
            indicators.put(index, itemView);
            rebuildIndicators();
        }
    }

    /**
     * Unregister an indicator view from indicator layout.
     *
     * @param view the indicator view will be moved.
     */
    public void unregister(View view) {
        // Removes every index mapped to this view. Iterators on this map are weakly consistent, so
        // removing during the loop does not throw.
        if (indicators.containsValue(view)) {
            for (Map.Entry<Integer, View> entry : indicators.entrySet()) {
                View mapView = entry.getValue();
                if (mapView == view) {
                    int priority = entry.getKey();
                    indicators.remove(priority, mapView);
                }
            }
            rebuildIndicators();
        }
    }

    /**
     * Re-adds all views in ascending index order with wrap-content params. Every view but the
     * first gets a top padding of 20 dp, for example 60 px at density 3.0. That padding replaces
     * its own top padding.
     */
    private void rebuildIndicators() {
        // space between two items.
        int spacing = (int) (mApp.getActivity().getResources().getDisplayMetrics().density * 20.0F);
        // Views must be detached before being re-added, since a view can have only one parent.
        if (indicatorLayout != null && indicatorLayout.getChildCount() != 0) {
            indicatorLayout.removeAllViews();
        }
        if (indicatorLayout != null) {
            int i = 0;
            for (Map.Entry<Integer, View> entry : indicators.entrySet()) {
                View view = entry.getValue();
                ViewGroup.LayoutParams layoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                if (i != 0) {
                    view.setPadding(0, spacing, 0, 0);
                }
                indicatorLayout.addView(view);
                i++;
            }
            // Newly added children are rotated to the current orientation.
            updateViewOrientation();
        }
    }
}
