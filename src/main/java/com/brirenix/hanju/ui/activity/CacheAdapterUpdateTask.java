/*
 * Runs on the UI thread with the two lists the cache loader read, builds the episode adapter from
 * them and attaches it to the activity's recycler.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.ui.adapter.CacheSeriesAdapter;

import java.util.List;

class CacheAdapterUpdateTask implements Runnable {
	final CacheListLoaderThread loader;
	final List playItems;
	final List cacheItems;

	CacheAdapterUpdateTask(CacheListLoaderThread loaderThread, List playItems, List cacheItems) {
		this.loader = loaderThread;
		this.playItems = playItems;
		this.cacheItems = cacheItems;
	}

	@Override
	public void run() {

		loader.activity.episodeAdapter = new CacheSeriesAdapter(loader.activity, playItems, cacheItems);
		loader.activity.episodeRecycler.setAdapter(loader.activity.episodeAdapter);
		// The count is refreshed once the adapter exists; the listener is set last and keeps this
		// task as its path back to the activity.
		loader.activity.updateCount();
		loader.activity.episodeAdapter.setListener(new FlyToCacheListener(this));
	}


}
