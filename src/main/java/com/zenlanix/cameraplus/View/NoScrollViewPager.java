/*
 * A ViewPager whose swiping is off by default. Both constructors clear the scrollable flag, and
 * both touch hooks defer to ViewPager only once setScrollble(true) has been called.
 */
package com.zenlanix.cameraplus.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenlanix.cameraplus.Utils.LogUtils;

public class NoScrollViewPager extends ViewPager {

    public static final String TAG = NoScrollViewPager.class.getSimpleName();
    /**
     * 是否可以滚动
     */
    private boolean scrollable;


    public NoScrollViewPager(Context context) {
        super(context);
        scrollable = false;
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollable = false;
    }

    /**
     * Returning false consumes nothing, so touches pass back to the parent instead of moving
     * pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.d(TAG,"onTouchEvent: ev="+ev);
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Not intercepting leaves touches with the page's child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * This is the only way to enable swiping, since both constructors set the flag to false.
     */
    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
