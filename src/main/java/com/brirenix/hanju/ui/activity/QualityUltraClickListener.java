package com.brirenix.hanju.ui.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.brirenix.hanju.model.db.PlayItemView;

/**
 * Selects "超清", adapter level 3. The adapter is skipped if it has not been built yet.
 */
class QualityUltraClickListener implements View.OnClickListener {
	final VideoCacheMoreActivity activity;
	final PopupWindow popup;

	QualityUltraClickListener(VideoCacheMoreActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		activity.levelText.setText("超清");
		popup.dismiss();

		if (activity.episodeAdapter != null) {
			activity.episodeAdapter.setLevel(PlayItemView.LEVEL_SUPER);
		}
	}
}
