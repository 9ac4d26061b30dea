package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.model.db.DownloadCacheView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Runs the same query as CacheItemReloadThread, but the result replaces the whole adapter instead of
 * updating its data.
 */
class CacheItemLoadThread extends Thread {
    final VideoCacheItemActivity activity;

    CacheItemLoadThread(VideoCacheItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        List<DownloadCacheView> downloadCacheViewList = DataSupport
                .where("sid=?", activity.seriesId).order("serialNo")
                .find(DownloadCacheView.class);
        // The database read stays off the UI thread; the list goes back through runOnUiThread.
        activity.runOnUiThread(new CacheAdapterUpdateRunnable(this, downloadCacheViewList));
    }
}
