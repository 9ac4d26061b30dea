/*
 * Queries all cached episode rows ordered by id on a worker thread. It posts a CacheAdapterUpdater
 * carrying this task and the list to the fragment's handler, so all adapter work runs on the
 * handler's thread.
 */
package com.brirenix.hanju.ui.fragments;

import com.brirenix.hanju.model.db.DownloadCacheView;

import org.litepal.crud.DataSupport;

/**
 * Reads every cached episode, in the order they were queued, off the UI thread and hands them to
 * CacheAdapterUpdater.
 */
class CacheLoadTask extends Thread {
    final VideoCacheFragment fragment;

    CacheLoadTask(VideoCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.post(new CacheAdapterUpdater(this, DataSupport.order("id").find(DownloadCacheView.class)));
    }
}
