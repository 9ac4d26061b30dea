package com.brirenix.hanju.ui.activity;

import java.util.List;

/**
 * UI-thread step that replaces the existing adapter's data with the loaded list.
 */
class CacheListUpdateRunnable implements Runnable {
    final CacheItemLoadThread holder;
    final List list;

    CacheListUpdateRunnable(CacheItemLoadThread holder, List list) {
        this.holder = holder;
        this.list = list;
    }

    @Override
    public void run() {
        holder.activity.cacheAdapter.setData(list);
    }
}
