package com.brirenix.hanju.ui.adapter;

import com.brirenix.hanju.download.CacheManager;

/**
 * Stops downloading by series: passes the sid with an empty pid.
 */
class StopSeriesRunnable implements Runnable {
    final CacheSeriesAdapter2 adapter;
    final String sid;

    StopSeriesRunnable(CacheSeriesAdapter2 adapter, String sid) {
        this.adapter = adapter;
        this.sid = sid;
    }

    @Override
    public void run() {
        CacheManager.stopDownload(adapter.context, sid, "");
    }
}
