package com.brirenix.hanju.download;

/**
 * Posted by onDownloadComplete, ahead of the delayed refresh in CompleteCleanupRunnable.
 */
class SuccessNoticeRunnable implements Runnable {
    final VideoDownloader downloader;

    SuccessNoticeRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.showNotification(downloader.context, downloader.title, "下载成功");
    }
}
