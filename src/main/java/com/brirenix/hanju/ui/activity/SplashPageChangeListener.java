package com.brirenix.hanju.ui.activity;

import android.support.v4.view.ViewPager;

class SplashPageChangeListener implements ViewPager.f {
    final SplashActivity activity;

    SplashPageChangeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int i, float v, int i1) {
    }

    /**
     * Forwards b's index to SplashActivity.handlePageChange. Both a overloads do nothing.
     */
    @Override
    public void b(int i) {
        activity.handlePageChange(i);
    }

    @Override
    public void a(int i) {
    }
}
