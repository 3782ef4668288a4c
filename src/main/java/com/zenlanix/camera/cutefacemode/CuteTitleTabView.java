/*
 * setup makes one tap target per group and listens to the pager. onPageSelected then keeps
 * currIndex, each group's enabled flag, each tab's thumbnail and its selected state in step with
 * the pager's page. cleanTitleTabView removes the tabs, drops the listener and the group list, and
 * resets the index. setup appends tabs without removing old ones, so tabs and groups match up by
 * position only after a clean.
 */
package com.zenlanix.camera.cutefacemode;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;

import java.util.List;

/**
 * The row of sticker tabs above the sticker pager, one group thumbnail per page. A tap shows the
 * tab's page; the current tab shows its enabled thumbnail, the others the grey one.
 */
public class CuteTitleTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Position of the selected tab; inside this class only onPageSelected and cleanTitleTabView
     * change it.
     */
    public int currIndex;
    private final LinearLayout mTabs;
    private List<CuteGroupInfoForShow> mCuteGroupList;
    private ViewPager mViewPager;

    public CuteTitleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    public void cleanTitleTabView() {
        mTabs.removeAllViews();
        if (mViewPager != null) {
            // Detached so that a later page change cannot reach a tab row that is now empty.
            mViewPager.removeOnPageChangeListener(this);
        }
        mCuteGroupList = null;
        currIndex = 0;
    }

    public void setup(List<CuteGroupInfoForShow> groups, ViewPager viewPager) {
        mCuteGroupList = groups;
        mViewPager = viewPager;
        // 40dp converted to pixels: at 480 dpi, 480 * 40 / 160 = 120 pixels a side.
        int size = getResources().getDisplayMetrics().densityDpi * 40 / 160;
        for (int i = 0; i < groups.size(); i++) {
            final int index = i;
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When this changes the page, the pager calls onPageSelected, so the tab
                    // highlight follows.
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
        viewPager.addOnPageChangeListener(this);
        // Brings the tabs in line with the pager's current page right away, since no page change
        // event fires for it.
        onPageSelected(viewPager.getCurrentItem());
    }

    public List<CuteGroupInfoForShow> getCuteGroupList() {
        return mCuteGroupList;
    }

    @Override
    public void onPageSelected(int position) {
        // Skips a page that has no group, for example before setup or when the pager has more
        // pages than groups.
        if (mCuteGroupList == null || position >= mCuteGroupList.size()) return;
        currIndex = position;
        for (int i = 0; i < mCuteGroupList.size(); i++) {
            mCuteGroupList.get(i).setEnable(i == position);
            // Runs after setEnable, so the image each tab shows matches its new enabled state.
            mCuteGroupList.get(i).setupThumbnail((ImageView) mTabs.getChildAt(i));
            mTabs.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
