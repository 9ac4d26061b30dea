/*
 * Reads a series' play items and download cache rows off the UI thread, then hands both lists to a
 * CacheAdapterUpdateTask posted back to the UI thread.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;

import java.util.List;

import org.litepal.crud.DataSupport;

class CacheListLoaderThread extends Thread {
    final VideoCacheMoreActivity activity;

    CacheListLoaderThread(VideoCacheMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        // Both queries filter on the activity's seriesId and sort by serialNo, so both lists come
        // back in episode order.
        List<PlayItemView> playItemList = DataSupport.where("sid=?", activity.seriesId).order("serialNo").find(PlayItemView.class);
        List<DownloadCacheView> downloadCacheList = DataSupport.where("sid=?", activity.seriesId).order("serialNo").find(DownloadCacheView.class);
        // Views may only be touched on the UI thread, so the adapter work is posted there.
        activity.runOnUiThread(new CacheAdapterUpdateTask(this, playItemList, downloadCacheList));
    }
}
