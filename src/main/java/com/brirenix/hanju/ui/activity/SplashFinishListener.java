/*
 * When the splash pager reports its end, moves the splash activity on to HanjuHomeActivity through
 * its goToActivity helper.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.tv_library.view.SplashViewPager;

class SplashFinishListener implements SplashViewPager.SplashViewPagerListener {
    final SplashActivity activity;

    SplashFinishListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSplashEnd() {
        activity.goToActivity(HanjuHomeActivity.class);
    }
}
