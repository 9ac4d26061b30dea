/*
 * Watches touches before the pager sees them. The down point is stored, and every move or up on
 * the last page compares the leftward distance with a quarter of the width, firing the listener at
 * most once per instance.
 */
package com.brirenix.hanju.tv_library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Guide pager that reports a swipe past its last page: a leftward drag of a quarter of its width
 * that starts on the last page calls the last-page callback, once.
 */
public class SplashViewPager extends ViewPager {

    public interface SplashViewPagerListener {
        void onSplashEnd();
    }

    private SplashViewPagerListener lastPageCallback;
    private float downX;
    /**
     * Set on the first firing and never cleared, so later swipes do nothing.
     */
    private boolean ended;

    public SplashViewPager(Context context) {
        super(context);
    }

    public SplashViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastPageCallback(SplashViewPagerListener callback) {
        this.lastPageCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE || ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Checked before the pager handles the event, so a drag that ends on the last page
            // does not count: only one that starts there.
            if (!ended && lastPageCallback != null && getAdapter() != null
                    && getCurrentItem() == getAdapter().getCount() - 1 && downX - ev.getX() > getWidth() / 4) {
                // The quarter width is integer division. E.g. with a width of 1080 the threshold
                // is 270, so a drag from x 900 to x 600 (300) fires.
                ended = true;
                lastPageCallback.onSplashEnd();
            }
        }
        // The event still reaches the pager, so its own paging runs as usual.
        return super.dispatchTouchEvent(ev);
    }
}
