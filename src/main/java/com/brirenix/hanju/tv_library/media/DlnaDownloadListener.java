/*
 * Takes the outcome of downloading a playlist file for casting and hands it to the player on the
 * main looper. A ready file is cast from its local path through the player's dlnaController. A
 * failed download takes the player's URL error path, whatever the error code.
 */
package com.brirenix.hanju.tv_library.media;

import android.os.Handler;
import android.os.Looper;

import com.brirenix.hanju.tv_library.download.FileDownloader;
import com.brirenix.hanju.tv_library.media.record.PlayRecord;

/**
 * Casts the playlist that DlnaPlayer had saved to a file; a failed download is a bad play URL.
 */
class DlnaDownloadListener implements FileDownloader.FileDownloadListener {

    final DlnaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());

    DlnaDownloadListener(DlnaPlayer player, PlayRecord record) {
        this.player = player;
    }

    @Override
    public void onFileReady(final String path) {
        // Posting runs the cast on the main looper, whatever thread the downloader calls from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.dlnaController.playLocal(path);
            }
        });
    }

    @Override
    public void onDownloadError(boolean baiduYun, int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.onUrlError();
            }
        });
    }
}
