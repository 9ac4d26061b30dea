/*
 * Refreshes the download notification; onDownloadFailed posts it 100 ms after the failure notice
 * once retries run out.
 */
package com.brirenix.hanju.download;

class FailCleanupRunnable implements Runnable {
    final VideoDownloader downloader;

    FailCleanupRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.refreshNotification(downloader.context);
    }
}
