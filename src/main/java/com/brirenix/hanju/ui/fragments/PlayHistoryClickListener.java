/*
 * Resumes a play-history entry when tapped, using the entry's sid and series item id. With the
 * play-on-page setting on, it opens the series through SeriesNavigator; otherwise it posts a jump
 * event on the EventBus and hides the history bar.
 */
package com.brirenix.hanju.ui.fragments;

import android.view.View;

import com.brirenix.hanju.event.BusEventHistoryVideoJump;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.playback.SeriesNavigator;

import de.greenrobot.event.EventBus;

class PlayHistoryClickListener implements View.OnClickListener {
    final PlayHistoryHolder holder;
    final PlayHistoryView playHistory;

    PlayHistoryClickListener(PlayHistoryHolder holder, PlayHistoryView playHistory) {
        this.holder = holder;
        this.playHistory = playHistory;
    }

    @Override
    public void onClick(View v) {
        if (ConfigManager.isPlayOnPage()) {
            SeriesNavigator.openSeries(holder.owner.fragment.activity,
                    playHistory.getSid(), playHistory.getSeriesItemId());
        } else {
            EventBus.getDefault().post(new BusEventHistoryVideoJump(playHistory.getSid(), playHistory.getSeriesItemId()));
            // Only the event path hides the history bar; the navigator path leaves it as it is.
            holder.owner.fragment.historyLayout.setVisibility(View.GONE);
        }
    }
}
