package com.brirenix.hanju.ui.activity;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Only closes the popup; the quality label and adapter level stay unchanged.
 */
class PopupCancelClickListener implements View.OnClickListener {
	final VideoCacheMoreActivity activity;
	final PopupWindow popup;

	PopupCancelClickListener(VideoCacheMoreActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		popup.dismiss();
	}
}
