package com.brirenix.hanju.download;

/**
 * Posted 100 ms after onDownloadPaused, so this refresh follows the notice.
 */
class PauseCleanupRunnable implements Runnable {
    final VideoDownloader downloader;

    PauseCleanupRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.refreshNotification(downloader.context);
    }
}
