// Stand-in for ViewPagerIndicator's ScrollIndicatorView (com.shizhefei:ViewPagerIndicator, not on Maven Central).
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** A horizontally scrolling row of tab views; a tap selects a tab. */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final LinearLayout tabs;
    private IndicatorAdapter adapter;
    private OnItemSelectedListener selectListener;
    private OnTransitionListener transitionListener;
    private int current = -1;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getView(i, null, tabs);
            final int position = i;
            tab.setOnClickListener(v -> select(position, true));
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        current = -1;
        if (adapter.getCount() > 0) {
            select(0, false);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // anim is ignored in this stub, and the strip always scrolls smoothly to centre the tab,
        // whereas the library's indicator uses anim to choose between an animated and an immediate
        // change.
        select(item, false);
    }

    private void select(int item, boolean notify) {
        if (adapter == null || item < 0 || item >= tabs.getChildCount() || item == current) {
            return;
        }
        int previous = current;
        current = item;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == item);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, i == item ? 1f : 0f);
            }
        }
        View selected = tabs.getChildAt(item);
        smoothScrollTo(Math.max(0, selected.getLeft() - (getWidth() - selected.getWidth()) / 2), 0);
        if (notify && selectListener != null) {
            selectListener.onItemSelected(selected, item, previous);
        }
    }

    @Override
    public int getCurrentItem() {
        return current;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        selectListener = listener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            listener.onTransition(tabs.getChildAt(i), i, i == current ? 1f : 0f);
        }
    }
}
