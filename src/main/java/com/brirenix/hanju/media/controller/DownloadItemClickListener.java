/*
 * Handles a tap on one row of the download panel and holds the queuing step that the panel shares.
 * That step looks the episode up by series and number, creates a waiting cache row in high
 * quality, and marks the panel slot 11. The panel's states and serialNos arrays are indexed by the
 * same list position.
 */
package com.brirenix.hanju.media.controller;

import android.view.View;

import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.model.db.PlayItemView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * A tap on an episode of the download panel that is not cached (12) queues it (11).
 */
class DownloadItemClickListener implements View.OnClickListener {

    final DownloadController.DownloadAdapter.DownloadViewHolder holder;
    final DownloadController.DownloadAdapter adapter;

    DownloadItemClickListener(DownloadController.DownloadAdapter.DownloadViewHolder holder,
            DownloadController.DownloadAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The position comes from numberText's tag, which therefore must hold an Integer.
        int pos = (Integer) holder.numberText.getTag();
        if (queue(adapter.owner(), pos)) {
            adapter.notifyItemChanged(pos);
            CacheManager.startCacheService(v.getContext());
        }
    }

    /** Queues the episode at pos in high quality when it is not cached; true when it was. */
    static boolean queue(DownloadController panel, int pos) {
        // Only state 12 can be queued; any other state returns false and changes nothing.
        if (panel.states[pos] != 12) {
            return false;
        }
        List<PlayItemView> items = DataSupport.where("sid = ? and serialNo = ?", panel.seriesId,
                String.valueOf(panel.serialNos[pos])).find(PlayItemView.class);
        // If the episode is missing from the database or createCache refuses it, the slot stays
        // 12.
        if (items.isEmpty() || CacheManager.createCache(items.get(0), PlayItemView.LEVEL_HIGH) == null) {
            return false;
        }
        panel.states[pos] = 11;
        return true;
    }
}
