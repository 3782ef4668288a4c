// Stand-in for ViewPagerIndicator's Indicator (com.shizhefei:ViewPagerIndicator, not on Maven Central).
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

/** A strip of tab views, one of them selected. */
public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setOnTransitionListener(OnTransitionListener listener);

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /** Told how selected each tab view is: 1 for the selected tab, 0 for the others. */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    abstract class IndicatorAdapter {
        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }
}
