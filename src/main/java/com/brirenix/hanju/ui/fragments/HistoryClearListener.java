/*
 * Only hides the bar in the fragment's current view and deletes no history, so a later history
 * load can show the bar again.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

/**
 * The close button of the "continue watching" bar: hides the bar.
 */
class HistoryClearListener implements View.OnClickListener {
    final RecommendFragment fragment;

    HistoryClearListener(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.historyLayout.setVisibility(View.GONE);
    }
}
