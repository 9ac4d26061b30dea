package com.brirenix.hanju.download;

/**
 * Posted 100 ms after onDownloadComplete, so this refresh follows the notice.
 */
class CompleteCleanupRunnable implements Runnable {
    final VideoDownloader downloader;

    CompleteCleanupRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.refreshNotification(downloader.context);
    }
}
