/*
 * Runs on the fragment's handler with the row HistoryLoadTask found, and reaches the fragment
 * through that task. It builds the bar's text from the row's name and seriesItemId, makes the bar
 * visible, and gives it a PlayHistoryClickListener for the same row, replacing any earlier
 * listener.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

import com.brirenix.hanju.model.db.PlayHistoryView;

/**
 * On the main thread: shows the latest played series in the "continue watching" bar; a tap plays it.
 */
class PlayHistoryHolder implements Runnable {
    final HistoryLoadTask owner;
    final PlayHistoryView historyView;

    PlayHistoryHolder(HistoryLoadTask owner, PlayHistoryView historyView) {
        this.owner = owner;
        this.historyView = historyView;
    }

    @Override
    public void run() {
        RecommendFragment fragment = owner.fragment;
        fragment.historyInfo.setText("继续观看：" + historyView.getName() + " 第" + historyView.getSeriesItemId() + "集");
        fragment.historyLayout.setVisibility(View.VISIBLE);
        fragment.historyLayout.setOnClickListener(new PlayHistoryClickListener(this, historyView));
    }
}
