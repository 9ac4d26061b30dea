/*
 * Sets the activity's hint layout to GONE when run; as a view change it must run on the UI thread.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;

class BrowserHideRunnable implements Runnable {

	final BrowserActivity activity;

	BrowserHideRunnable(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hintLayout.setVisibility(View.GONE);
	}

}
