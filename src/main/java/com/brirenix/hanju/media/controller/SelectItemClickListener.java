/*
 * Bound to one position of the episode panel. On a tap it reads the panel's numbers array at that
 * position and, unless the value is 2, tells the panel's callback to play that index.
 */
package com.brirenix.hanju.media.controller;

import android.view.View;

/**
 * A tap on an episode of the episode panel plays it, unless it cannot be selected (2).
 */
class SelectItemClickListener implements View.OnClickListener {

    final SelectVideoController.SelectVideoAdapter adapter;
    final int pos;

    SelectItemClickListener(SelectVideoController.SelectVideoAdapter adapter, int pos) {
        this.adapter = adapter;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {
        SelectVideoController panel = adapter.owner();
        if (panel.numbers[pos] != 2 && panel.callback != null) {
            panel.callback.onEpisodeSelected(pos);
        }
    }
}
