/*
 * Shows the download's title with the failure text; onDownloadFailed posts it on the main looper
 * once attempts run out.
 */
package com.brirenix.hanju.download;

class FailNoticeRunnable implements Runnable {
    final VideoDownloader downloader;

    FailNoticeRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.showNotification(downloader.context, downloader.title, "下载失败");
    }
}
