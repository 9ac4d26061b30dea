/*
 * Handles the high-quality option of the popup: it sets the label, dismisses the popup, then
 * updates the adapter level.
 */
package com.brirenix.hanju.ui.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.brirenix.hanju.model.db.PlayItemView;

/**
 * Selects "高清", adapter level 2.
 */
class QualityHighClickListener implements View.OnClickListener {
	final VideoCacheMoreActivity activity;
	final PopupWindow popup;

	QualityHighClickListener(VideoCacheMoreActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		activity.levelText.setText("高清");
		popup.dismiss();

		// The adapter exists only after the cache loader's update has run, so a click before then
		// changes only the label.
		if (activity.episodeAdapter != null) {
			activity.episodeAdapter.setLevel(PlayItemView.LEVEL_HIGH);
		}
	}
}
