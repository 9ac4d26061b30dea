/*
 * Click handler for one episode row. It queues that row's episode for caching when there is no
 * entry or the entry is in state 3 or 4. It captures the row's window position and size at the tap
 * for the later onCacheAdded callback. Taps in any other state, or on an unbound holder, do
 * nothing.
 */
package com.brirenix.hanju.ui.adapter;

import android.view.View;

import com.brirenix.hanju.model.db.DownloadCacheView;

class CacheItemClickListener implements View.OnClickListener {

    final CacheSeriesAdapter.CacheViewHolder holder;
    final CacheSeriesAdapter adapter;

    CacheItemClickListener(CacheSeriesAdapter.CacheViewHolder holder, CacheSeriesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (holder.item != null) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int width = v.getWidth();
            int height = v.getHeight();
            DownloadCacheView cacheItem = adapter.cacheMap.get(holder.item.getPid());
            if (cacheItem == null || cacheItem.getState() == 3
                    || cacheItem.getState() == 4) {
                new CacheItemThread(this, location, width, height).start();
            }
        }
    }
}
