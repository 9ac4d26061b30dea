/*
 * Publishes the loaded play items on the default EventBus together with the activity's series,
 * which is read when this runs rather than when the list was loaded.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.event.HanjuDetailSourceEvent;
import com.brirenix.hanju.model.db.PlayItemView;

import de.greenrobot.event.EventBus;

import java.util.List;

class PlaySourceEventRunnable implements Runnable {
    final PlayItemLoaderThread loader;
    final List<PlayItemView> list;

    PlaySourceEventRunnable(PlayItemLoaderThread loader, List<PlayItemView> list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new HanjuDetailSourceEvent(loader.activity.series, list));
    }
}
