/*
 * Queries every cached episode row, ordered by id, on its own thread. It then posts to the
 * fragment's handler, so grouping by series, replacing the existing adapter's data and refreshing
 * the empty view all happen on the handler's thread, with no new adapter built.
 */
package com.brirenix.hanju.ui.fragments;

import com.brirenix.hanju.model.db.DownloadCacheView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Reloads the cached episodes off the UI thread after some were added, and puts them into the
 * existing adapter on it.
 */
class CacheAddTask extends Thread {
    final VideoCacheFragment fragment;

    CacheAddTask(VideoCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final List<DownloadCacheView> list = DataSupport.order("id").find(DownloadCacheView.class);
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.adapter.setData(fragment.groupBySeries(list));
                fragment.updateEmptyView();
            }
        });
    }
}
