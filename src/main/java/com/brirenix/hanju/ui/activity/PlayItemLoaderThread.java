/*
 * Loads a series' play items off the UI thread, then passes them through the activity's handler to
 * a PlaySourceEventRunnable.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.model.db.PlayItemView;

import java.util.List;

class PlayItemLoaderThread extends Thread {
	final HanjuDetailActivity activity;

	PlayItemLoaderThread(HanjuDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		super.run();
		List<PlayItemView> playItemList = activity.detailManager.findPlayItems(activity.seriesId);
		// The list travels inside the runnable, which runs 300 ms later on the handler's looper.
		activity.handler.postDelayed(new PlaySourceEventRunnable(this, playItemList), 300);
	}
}
