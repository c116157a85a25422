/*
 * ViewPager whose paging by touch can be turned off by a flag or decided per event by a callback.
 */
package com.bridania.master.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    private SwipeEnabledCallback swipeCallback;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A set callback overrides swipeEnabled entirely; returning false from interception leaves
        // the touch events to child views.
        if (swipeCallback != null) {
            if (swipeCallback.canSwipe()) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        }
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeCallback != null) {
            if (swipeCallback.canSwipe()) {
                return super.onTouchEvent(event);
            }
            return false;
        }
        // With no callback, a disabled flag makes the pager ignore the event and report it as not
        // consumed.
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Passing null falls back to the swipeEnabled flag.
     */
    public void setSwipeEnabledCallback(SwipeEnabledCallback callback) {
        this.swipeCallback = callback;
    }

    /**
     * canSwipe is queried for every intercept and touch event while the callback is set.
     */
    public interface SwipeEnabledCallback {
        public abstract boolean canSwipe();
    }
}
