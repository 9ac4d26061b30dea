/*
 * When run, stops the download for one series id, passing an empty episode id; the adapter is used
 * only for its context.
 */
package com.brirenix.hanju.ui.adapter;

import com.brirenix.hanju.download.CacheManager;

class StopSeriesRunnable implements Runnable {
    final CachedSeriesAdapter adapter;
    final String sid;

    StopSeriesRunnable(CachedSeriesAdapter adapter, String sid) {
        this.adapter = adapter;
        this.sid = sid;
    }

    @Override
    public void run() {
        CacheManager.stopDownload(adapter.context, sid, "");
    }
}
