/*
 * Parses the server's item reference reply for a download and either ends the download or starts
 * loading its first source. The reply is only acted on while the downloader is active. A usable
 * reply fills the downloader's source fields, stores the source URL in the cache table, and posts
 * a loader start.
 */
package com.brirenix.hanju.download;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.bean.PlayItemSource;
import com.brirenix.hanju.model.db.bean.PlayItemSourceLevel;
import com.brirenix.hanju.model.net.request.ClientInfo;

class ItemRefResponseListener implements Response.Listener<String> {

    final VideoDownloader downloader;

    ItemRefResponseListener(VideoDownloader videoDownloader) {
        downloader = videoDownloader;
    }

    @Override
    public void onResponse(String response) {
        parseItemResponse(response);
    }

    public void parseItemResponse(String jsonString) {
        if (downloader.state == 0) {
            return;
        }
        try {
            SvrVideoSource source = JSON.parseObject(jsonString, SvrVideoSource.class);
            // The server time is recorded before any branch, so it is kept even when the download
            // then fails.
            ClientInfo.recordServerTime(source.getTs());
            // This rescode and modes 1 and 2 are the cases VideoLauncher routes to a message or a
            // browser rather than a player, so they cannot be downloaded.
            if (source.getRescode() == 10301 || source.getMode() == 1 || 2 == source.getMode()) {
                // Setting the count to 3 makes onDownloadFailed take its final branch at once,
                // with no retry.
                downloader.attemptCount = 3;
                downloader.onDownloadFailed();
            } else {
                downloader.playItemView = source.getPlayItem();
                PlayItemSource src = downloader.playItemView.getSource(0);
                downloader.sourceUrl = src.getSrc();
                downloader.videoId = src.getVid();
                downloader.pageId = src.getPage();
                PlayItemSourceLevel level = src.getTargetLevel(PlayItemView.LEVEL_HIGH);
                downloader.sourceExtra = level != null ? level.getExtra() : "";
                downloader.saveSourceUrl(downloader.sourceUrl);
                downloader.startLoader();
            }
        } catch (Exception e) {
            downloader.onDownloadFailed();
        }
    }
}
