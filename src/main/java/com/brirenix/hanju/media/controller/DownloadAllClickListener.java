/*
 * Tries to queue every episode in the panel through DownloadItemClickListener.queue, which skips
 * any slot not in state 12. It then redraws the whole list once and starts the download service.
 */
package com.brirenix.hanju.media.controller;

import android.view.View;

import com.brirenix.hanju.download.CacheManager;

/**
 * "Download all" queues every episode of the panel that is not cached.
 */
class DownloadAllClickListener implements View.OnClickListener {

    final DownloadController panel;

    DownloadAllClickListener(DownloadController panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        for (int pos = 0; panel.states != null && pos < panel.states.length; pos++) {
            DownloadItemClickListener.queue(panel, pos);
        }
        panel.recyclerView.getAdapter().notifyDataSetChanged();
        CacheManager.startCacheService(v.getContext());
    }
}
