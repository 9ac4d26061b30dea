/*
 * Refreshes the download notification; stop() posts it 100 ms after clearing the notification.
 */
package com.brirenix.hanju.download;

class StopCleanupRunnable implements Runnable {
    final VideoDownloader downloader;

    StopCleanupRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.refreshNotification(downloader.context);
    }
}
