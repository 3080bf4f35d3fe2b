/*
 * ViewPager that can switch off swipe paging and never draws the over-scroll glow. Both the
 * intercept handler and the touch handler read the enableScroll flag, true by default, on every
 * touch event, so a change made through setEnableScroll takes effect on the next event.
 */
package com.zendemex.library.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义ViewPager，可禁止滑动
 */

public class DGScrollViewPager extends ViewPager {
    /**
     * 是否允许左右滑动, 默认true
     */
    private boolean enableScroll = true;

    public DGScrollViewPager(Context context) {
        super(context);
        init();
    }

    public DGScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //关闭越界滚动效果
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 是否允许左右滑动
     *
     * @return true 为允许
     */
    public boolean isEnableScroll() {
        return enableScroll;
    }

    /**
     * With scrolling off, the pager neither intercepts nor consumes touches, so child views still
     * receive them. An IllegalArgumentException from the superclass is logged and the event is
     * treated as not handled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enableScroll) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                Log.e("DFScrollViewPager", e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enableScroll) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                Log.e("DFScrollViewPager", e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 设置是否允许左右滑动
     *
     * @param enableScroll true 为允许
     */
    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }
}
