/*
 * Starts with swiping off, because swipeAble defaults to false. Both touch hooks return false
 * until setSwipeAble(true) is called, and while it is off the && skips ViewPager's own touch
 * handling entirely. Page changes made in code, such as setCurrentItem, do not pass through these
 * hooks.
 */
package com.calsabex.dbustracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by swipe can be turned off; tabs still change pages.
 */
public class NonSwipeableViewPager extends ViewPager {
    private boolean swipeAble;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeAble && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeAble && super.onTouchEvent(event);
    }
}
