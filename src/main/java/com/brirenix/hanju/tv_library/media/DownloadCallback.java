/*
 * Connects the downloader to MediaPlayerManager. Once the playlist file is on disk, its path
 * becomes the player's data source and preparation starts asynchronously. Any failure, in the
 * download or in setting the source, goes to the manager's own onError with what 1 and extra 0, so
 * both look alike to the manager.
 */
package com.brirenix.hanju.tv_library.media;

import android.os.Handler;
import android.os.Looper;

import com.brirenix.hanju.tv_library.download.FileDownloader;

/**
 * Plays the playlist that MediaPlayerManager had saved to a file; a failed download is a player
 * error. Runs on the main looper, as the player's callbacks do.
 */
class DownloadCallback implements FileDownloader.FileDownloadListener {

    final MediaPlayerManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    DownloadCallback(MediaPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFileReady(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null player means there is nothing to play into, so the ready file is dropped.
                if (manager.player == null) {
                    return;
                }
                // setDataSource can throw, e.g. for an unreadable path or a player in the wrong
                // state. The catch turns that into the same error as a failed download.
                try {
                    manager.player.setDataSource(path);
                    manager.player.prepareAsync();
                } catch (Exception e) {
                    manager.onError(manager.player, 1, 0);
                }
            }
        });
    }

    @Override
    public void onDownloadError(boolean baiduYun, int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // manager.player is read when this runs and may be null.
                manager.onError(manager.player, 1, 0);
            }
        });
    }
}
