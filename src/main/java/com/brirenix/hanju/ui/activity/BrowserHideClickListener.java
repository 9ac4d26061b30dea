/*
 * Sets the activity's hint layout to GONE on a click, so it also gives up its space in the layout.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;

class BrowserHideClickListener implements View.OnClickListener {

	final BrowserActivity activity;

	BrowserHideClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hintLayout.setVisibility(View.GONE);
	}
}
