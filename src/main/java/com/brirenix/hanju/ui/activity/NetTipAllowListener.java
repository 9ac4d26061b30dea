/*
 * "Allow" action of the network tip screen: permits caching over mobile networks, starts the cache
 * service, then closes the tip activity.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;

import com.brirenix.hanju.download.CacheManager;

class NetTipAllowListener implements View.OnClickListener {
    final NetConnectivityTipActivity activity;

    NetTipAllowListener(NetConnectivityTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CacheManager.setAllowMobileNetwork(true);
        CacheManager.startCacheService(activity);
        activity.finish();
    }
}
