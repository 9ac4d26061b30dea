/*
 * Runnable that installs a loaded download-cache list into the cache fragment: it groups the list
 * by series, wraps it in a new adapter, attaches it, registers with CacheManager and refreshes the
 * empty icon.
 */
package com.brirenix.hanju.ui.fragments;

import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.ui.adapter.CachedSeriesAdapter;

import java.util.List;

class CacheAdapterUpdater implements Runnable {
    final CacheLoadTask owner;
    final List list;

    CacheAdapterUpdater(CacheLoadTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        // A new adapter replaces any earlier one, and run touches views, so it must execute on the
        // main thread.
        owner.fragment.adapter = new CachedSeriesAdapter(owner.fragment.activity, owner.fragment.groupBySeries(list));
        owner.fragment.recyclerView.setAdapter(owner.fragment.adapter);
        CacheManager.register(owner.fragment.activity);
        owner.fragment.updateEmptyView();
    }
}
