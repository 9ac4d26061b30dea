/*
 * "Deny" action of the network tip screen: forbids caching over mobile networks, sends
 * VideoDownloadService its stop command through CacheManager, then closes the tip activity.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;

import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.ui.services.VideoDownloadService;

class NetTipDenyListener implements View.OnClickListener {
    final NetConnectivityTipActivity activity;

    NetTipDenyListener(NetConnectivityTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CacheManager.setAllowMobileNetwork(false);
        CacheManager.sendServiceCommand(activity, VideoDownloadService.getCommandKey(),
                VideoDownloadService.getStopCommand());
        activity.finish();
    }
}
