/*
 * Once a cancelled download has been handled, refreshes the cache notice through the downloader's
 * context, so the waiting episodes are counted again.
 */
package com.brirenix.hanju.download;

/**
 * Posted 100 ms after onDownloadCancelled, so it follows PauseNoticeRunnable.
 */
class CancelCleanupRunnable implements Runnable {
    final VideoDownloader downloader;

    CancelCleanupRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.refreshNotification(downloader.context);
    }
}
