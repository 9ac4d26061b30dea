/*
 * When run, stops one episode's download by its pid, passing an empty series id; deleteSelected
 * posts it to the adapter's main-thread handler.
 */
package com.brirenix.hanju.ui.adapter;

import com.brirenix.hanju.download.CacheManager;

class StopEpisodeRunnable implements Runnable {
    final CacheEpisodeAdapter adapter;
    final String pid;

    StopEpisodeRunnable(CacheEpisodeAdapter adapter, String pid) {
        this.adapter = adapter;
        this.pid = pid;
    }

    @Override
    public void run() {
        CacheManager.stopDownload(adapter.context, "", pid);
    }
}
