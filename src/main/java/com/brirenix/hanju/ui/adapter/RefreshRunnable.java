/*
 * Finishes a CacheAllThread pass on the main thread. It starts the cache service, rebinds every
 * row so the new icons show, then calls onCacheChanged when a listener is set.
 */
package com.brirenix.hanju.ui.adapter;

import com.brirenix.hanju.download.CacheManager;

class RefreshRunnable implements Runnable {

    final CacheAllThread task;

    RefreshRunnable(CacheAllThread task) {
        this.task = task;
    }

    @Override
    public void run() {
        CacheManager.startCacheService(task.adapter.context);
        task.adapter.notifyDataSetChanged();
        if (task.adapter.listener != null) {
            task.adapter.listener.onCacheChanged();
        }
    }
}
