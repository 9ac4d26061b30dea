/*
 * run saves on this worker thread. view.post then queues SearchItemUiRunnable on the UI thread, so
 * the UI step starts only after the save returns.
 */
package com.brirenix.hanju.ui.adapter;

/**
 * Saves the tapped series off the main thread, so the detail screen finds it, then posts back
 * through the row view.
 */
class SearchItemThread extends Thread {
    final SearchItemClickListener clickListener;

    SearchItemThread(SearchItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.holder.series.saveBySid();
        clickListener.view.post(new SearchItemUiRunnable(this));
    }
}
