/*
 * Calls rotateArrow(true) whenever the popup it is attached to closes, whatever caused the
 * dismissal.
 */
package com.brirenix.hanju.ui.activity;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final VideoCacheMoreActivity activity;

	PopupDismissListener(VideoCacheMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.rotateArrow(true);
	}
}
