/*
 * Queries play history sorted by lastPlayEndTime descending with a limit of one, on its own
 * thread. If a row exists, it posts a PlayHistoryHolder for it to the fragment's handler. With no
 * history nothing is posted, and the bar stays as it was.
 */
package com.brirenix.hanju.ui.fragments;

import com.brirenix.hanju.model.db.PlayHistoryView;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Finds the latest played series off the main thread and hands it to the fragment's handler,
 * which shows it in the "continue watching" bar.
 */
class HistoryLoadTask extends Thread {
    final RecommendFragment fragment;

    HistoryLoadTask(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<PlayHistoryView> list = DataSupport.order("lastPlayEndTime desc").limit(1).find(PlayHistoryView.class);
        if (list != null && list.size() > 0) {
            fragment.handler.post(new PlayHistoryHolder(this, list.get(0)));
        }
    }
}
