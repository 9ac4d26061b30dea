/*
 * Shows the download's title with the pause text; onDownloadCancelled posts it on the main looper.
 */
package com.brirenix.hanju.download;

class PauseNoticeRunnable implements Runnable {
    final VideoDownloader downloader;

    PauseNoticeRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.showNotification(downloader.context, downloader.title, "暂停下载");
    }
}
