/*
 * Worker started by one tap. It creates the cache entry off the UI thread at the adapter's level
 * as it stands when the thread runs. It then posts CacheItemUiRunnable to the adapter's
 * main-looper handler to apply the entry.
 */
package com.brirenix.hanju.ui.adapter;

import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;

class CacheItemThread extends Thread {
    final int[] location;
    final int width;
    final int height;

    final CacheItemClickListener listener;
    // The tapped episode, read at the tap: the holder may show another one by the time this runs.
    final PlayItemView item;

    CacheItemThread(CacheItemClickListener listener, int[] location, int width, int height) {
        this.listener = listener;
        this.item = listener.holder.item;
        this.location = location;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        super.run();
        DownloadCacheView cacheItem = CacheManager.createCache(item, listener.adapter.level);
        // A null entry posts nothing, so the tap gets no toast or icon change.
        if (cacheItem != null) {
            listener.adapter.handler.post(new CacheItemUiRunnable(this, cacheItem));
        }
    }
}
