package com.brirenix.hanju.download;

import com.brirenix.hanju.tv_library.videosource.VideoSourceTask;

/**
 * Builds a new loader on the main looper from the downloader's current fields, in place of the one
 * before, unless the download has ended meanwhile. loadCount counts every load started.
 */
class StartLoaderRunnable implements Runnable {
    final VideoDownloader downloader;

    StartLoaderRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        if (downloader.state == 0) {
            return;
        }
        downloader.stopLoader();
        downloader.loadCount ++;
        downloader.loader = new VideoSourceTask(downloader.context, downloader.pageId, downloader.itemId, downloader.videoId, downloader.quality,
                downloader.sourceUrl, downloader.sourceExtra);
        downloader.loader.load(downloader);
    }
}
