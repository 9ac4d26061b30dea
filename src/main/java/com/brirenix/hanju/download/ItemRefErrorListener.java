/*
 * Turns a network error on the item reference request into one failed download attempt, unless the
 * download was stopped meanwhile.
 */
package com.brirenix.hanju.download;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ItemRefErrorListener implements Response.ErrorListener {
    final VideoDownloader downloader;

    ItemRefErrorListener(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // State 0 means the download has been stopped or has ended, so the error is dropped.
        if (downloader.state == 0) {
            return;
        }
        downloader.onDownloadFailed();
    }
}
