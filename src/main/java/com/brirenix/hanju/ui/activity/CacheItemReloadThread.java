/*
 * Off the UI thread, queries the DownloadCacheView rows whose sid equals the activity's seriesId,
 * ordered by serialNo. It then hands them to CacheListUpdateRunnable, which refreshes the existing
 * adapter's data instead of replacing it.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.model.db.DownloadCacheView;

import java.util.List;

import org.litepal.crud.DataSupport;

class CacheItemReloadThread extends Thread {
    final VideoCacheItemActivity activity;

    CacheItemReloadThread(VideoCacheItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        List<DownloadCacheView> list = DataSupport
                .where("sid=?", activity.seriesId).order("serialNo")
                .find(DownloadCacheView.class);
        // The adapter may only be touched on the UI thread, so the list is passed over through
        // runOnUiThread.
        activity.runOnUiThread(new CacheListUpdateRunnable(this, list));
    }
}
