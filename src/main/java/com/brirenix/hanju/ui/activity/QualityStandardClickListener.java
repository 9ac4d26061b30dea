package com.brirenix.hanju.ui.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.brirenix.hanju.model.db.PlayItemView;

/**
 * Selects "标清", adapter level 1. The adapter is skipped if it has not been built yet.
 */
class QualityStandardClickListener implements View.OnClickListener {
	final VideoCacheMoreActivity activity;
	final PopupWindow popup;

	QualityStandardClickListener(VideoCacheMoreActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		activity.levelText.setText("标清");
		popup.dismiss();

		if (activity.episodeAdapter != null) {
			activity.episodeAdapter.setLevel(PlayItemView.LEVEL_NORMAL);
		}
	}
}
