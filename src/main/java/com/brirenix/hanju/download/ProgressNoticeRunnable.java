/*
 * Shows the title and progress percent, reading progress when it runs, so it shows the latest
 * value rather than the one when posted.
 */
package com.brirenix.hanju.download;

class ProgressNoticeRunnable implements Runnable {
    final VideoDownloader downloader;

    ProgressNoticeRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        CacheManager.showNotification(downloader.context, downloader.title, "下载进度:" + downloader.progress + "%");
    }
}
