package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.event.HanjuDetailSourceEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

class PlaySourceEventRunnable implements Runnable {
    final PlayItemLoaderThread loader;
    final List list;

    PlaySourceEventRunnable(PlayItemLoaderThread loader, List list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void run() {
        // activity.series is read when this runs, not when the items were loaded.
        EventBus.getDefault().post(new HanjuDetailSourceEvent(loader.activity.series, list));
    }
}
