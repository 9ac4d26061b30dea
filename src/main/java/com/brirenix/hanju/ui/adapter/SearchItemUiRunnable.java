/*
 * Closes the adapter's loading dialog, then passes the holder's series, as it is when this runs,
 * to onSeriesSelected.
 */
package com.brirenix.hanju.ui.adapter;

class SearchItemUiRunnable implements Runnable {
    final SearchItemThread task;

    SearchItemUiRunnable(SearchItemThread task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.clickListener.adapter.hideLoading();
        task.clickListener.adapter.listener.onSeriesSelected(task.clickListener.holder.series);
    }
}
