/*
 * Destroys the loader's web view on the main looper; startFetchTask posts it once a playable
 * source is ready.
 */
package com.brirenix.hanju.download;

class StopLoaderRunnable implements Runnable {
    final VideoDownloader downloader;

    StopLoaderRunnable(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void run() {
        downloader.loader.destroyWebView();
    }
}
