/*
 * Saves the chosen series off the UI thread before playback is requested. Every series is saved by
 * sid. For a sid starting with youku_search_, the matching item in the adapter's youkuEvent, read
 * when the thread runs, also has its play items saved by pid.
 */
package com.brirenix.hanju.ui.adapter;

import com.brirenix.hanju.model.baidusearch.event.YoukuSearchItem;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.tv_library.utils.StringUtils;

class SearchPlayThread extends Thread {
    final SearchPlayClickListener clickListener;

    SearchPlayThread(SearchPlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        super.run();
        clickListener.holder.series.saveBySid();
        if (clickListener.holder.series.getSid().startsWith("youku_search_")
                && clickListener.adapter.youkuEvent != null
                && clickListener.adapter.youkuEvent.getYoukuItemList() != null) {
            for (YoukuSearchItem item : clickListener.adapter.youkuEvent.getYoukuItemList()) {
                if (item.getSeriesView() != null && StringUtils.isSame(item.getSeriesView().getSid(), clickListener.holder.series.getSid())) {
                    PlayItemView.saveAllByPid(item.getPlayItemViewList());
                    // Only the first item whose series sid matches is saved.
                    break;
                }
            }
        }
        // View.post runs SearchPlayUiRunnable on the UI thread once the saves are done.
        clickListener.view.post(new SearchPlayUiRunnable(this));
    }
}
