package com.brirenix.hanju.ui.fragments;

import android.view.View;

import com.brirenix.hanju.event.BusEventVideoJump2;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.playback.SeriesNavigator;

import de.greenrobot.event.EventBus;

/**
 * Opens the series episode stored in a play history entry.
 */
class PlayHistoryClickListener implements View.OnClickListener {
    final PlayHistoryHolder holder;
    final PlayHistoryView playHistory;

    PlayHistoryClickListener(PlayHistoryHolder holder, PlayHistoryView h) {
        this.holder = holder;
        this.playHistory = h;
    }

    @Override
    public void onClick(View v) {
        // In play-on-page mode this navigates straight to the episode. Otherwise it posts a jump
        // event for the current player and hides the history bar of the owning RecommendFragment.
        if (ConfigManager.isPlayOnPage()) {
            SeriesNavigator.openSeries(holder.owner.fragment.activity,
                    playHistory.getSid(), playHistory.getSeriesItemId());
        } else {
            BusEventVideoJump2 event = new BusEventVideoJump2(playHistory.getSid(), playHistory.getSeriesItemId());
            EventBus.getDefault().post(event);
            holder.owner.fragment.historyLayout.setVisibility(View.GONE);
        }
    }
}
