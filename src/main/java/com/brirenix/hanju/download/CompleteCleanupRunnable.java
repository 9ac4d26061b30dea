package com.brirenix.hanju.download;

/**
 * Posted 100 ms after onDownloadCancelled, so it follows PauseNoticeRunnable.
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
