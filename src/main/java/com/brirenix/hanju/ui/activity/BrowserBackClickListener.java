/*
 * Holds the browser activity and finishes it on a click.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;

/**
 * The title bar's back button closes the browser.
 */
class BrowserBackClickListener implements View.OnClickListener {

	final BrowserActivity activity;

	BrowserBackClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
