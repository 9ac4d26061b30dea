/*
 * Receives the outcome of the playlist file fetch started by downloadRecord. A ready local file
 * hands its path to startFetchTask, while an empty path, a file that does not exist or any
 * download error counts as one failed attempt.
 */
package com.brirenix.hanju.download;

import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.download.FileDownloader;

import java.io.File;

class SourceLoadListener implements FileDownloader.FileDownloadListener {
    final VideoDownloader downloader;

    SourceLoadListener(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void onFileReady(String path) {
        // A stop during the playlist fetch drops the result, so no worker starts.
        if (downloader.state == 0) {
            return;
        }
        if (StringUtils.isEmpty(path) || !(new File(path).exists())) {
            downloader.onDownloadFailed();
        } else {
            downloader.startFetchTask(path);
        }
    }

    @Override
    public void onDownloadError(boolean baiduYun, int errorCode) {
        // baiduYun and errorCode are not used. Every error is one failed attempt, and
        // onDownloadFailed checks state itself.
        downloader.onDownloadFailed();
    }
}
