package com.brirenix.hanju.ui.activity;

import android.support.v4.view.ViewPager;

class SplashPageChangeListener implements ViewPager.OnPageChangeListener {
    final SplashActivity activity;

    SplashPageChangeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Moves the page dots to the selected page. The other two callbacks do nothing.
     */
    @Override
    public void onPageSelected(int position) {
        activity.updateIndicators(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
