/*
 * UI-thread half of CacheItemReloadThread: swaps the reloaded list into the activity's existing
 * cache adapter.
 */
package com.brirenix.hanju.ui.activity;

import java.util.List;

class CacheListUpdateRunnable implements Runnable {
    final CacheItemReloadThread thread;
    final List list;

    CacheListUpdateRunnable(CacheItemReloadThread thread, List list) {
        this.thread = thread;
        this.list = list;
    }

    @Override
    public void run() {
        // Requires cacheAdapter to be set already, as by an earlier CacheItemLoadThread pass,
        // because there is no null check.
        thread.activity.cacheAdapter.setData(list);
    }
}
