/*
 * Hands the series to onSeriesPlay first, and only then closes the loading dialog.
 */
package com.brirenix.hanju.ui.adapter;

class SearchPlayUiRunnable implements Runnable{
    final SearchPlayThread thread;

    SearchPlayUiRunnable(SearchPlayThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.clickListener.adapter.listener.onSeriesPlay(thread.clickListener.holder.series);
        thread.clickListener.adapter.hideLoading();
    }
}
