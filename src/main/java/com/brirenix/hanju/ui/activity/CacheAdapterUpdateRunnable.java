/*
 * UI-thread step of CacheItemLoadThread. It builds a fresh CacheEpisodeAdapter from the loaded
 * list and installs it on the activity's recycler view, replacing any adapter it held.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.ui.adapter.CacheEpisodeAdapter;

import java.util.List;

class CacheAdapterUpdateRunnable implements Runnable {
    final CacheItemLoadThread thread;
    final List list;

    CacheAdapterUpdateRunnable(CacheItemLoadThread thread, List list) {
        this.thread = thread;
        this.list = list;
    }

    @Override
    public void run() {
        // The adapter is stored on the activity first, because CacheListUpdateRunnable and
        // CacheDeleteRunnable reach it through that field.
        thread.activity.cacheAdapter = new CacheEpisodeAdapter(thread.activity, list);
        thread.activity.recyclerView.setAdapter(thread.activity.cacheAdapter);
    }
}
