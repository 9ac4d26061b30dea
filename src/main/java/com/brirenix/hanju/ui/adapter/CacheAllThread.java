/*
 * Queues every episode in the adapter's list for caching in one background pass. Each item with no
 * cache entry, or one in state 3 or 4, gets a new entry from CacheManager at the adapter's current
 * level, recorded in cacheMap. Items in any other state are left alone.
 */
package com.brirenix.hanju.ui.adapter;

import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.event.VideoCacheItemAddEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;

import de.greenrobot.event.EventBus;

class CacheAllThread extends Thread {

    final CacheSeriesAdapter adapter;

    CacheAllThread(CacheSeriesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        super.run();
        if (adapter.playItems != null) {
            boolean atLeastOneAdded = false;
            for (PlayItemView item: adapter.playItems) {
                DownloadCacheView cacheView = adapter.cacheMap.get(item.getPid());
                // Example: items whose entries are missing, in state 2 and in state 4 lead to two
                // createCache calls, and the state 2 item is skipped.
                if (cacheView == null || cacheView.getState() == 3 || cacheView.getState() == 4) {
                    cacheView = CacheManager.createCache(item, adapter.level);
                    // A null result leaves the item without an entry and does not count as added.
                    if (cacheView != null) {
                        adapter.reportCacheSeries(item.getSerialName());
                        adapter.cacheMap.put(item.getPid(), cacheView);
                        atLeastOneAdded = true;
                    }
                }
            }
            // When atLeastOneAdded is true the list had at least one item, so get(0) is in range.
            // The refresh goes through the main-looper handler to RefreshRunnable.
            if (atLeastOneAdded) {
                EventBus.getDefault().post(new VideoCacheItemAddEvent(adapter.playItems.get(0).getSid()));
                adapter.handler.post(new RefreshRunnable(this));
            }
        }
    }
}
