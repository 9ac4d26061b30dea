package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.ui.adapter.CacheEpisodeAdapter;

import java.util.List;

/**
 * Builds a fresh CacheEpisodeAdapter from the list. Any state held by the previous adapter
 * instance is dropped along with it.
 */
class CacheAdapterUpdateRunnable implements Runnable {
    final CacheItemReloadThread holder;
    final List list;

    CacheAdapterUpdateRunnable(CacheItemReloadThread holder, List list) {
        this.holder = holder;
        this.list = list;
    }

    @Override
    public void run() {
        holder.activity.cacheAdapter = new CacheEpisodeAdapter(holder.activity, list);
        holder.activity.recyclerView.setAdapter(holder.activity.cacheAdapter);
    }
}
