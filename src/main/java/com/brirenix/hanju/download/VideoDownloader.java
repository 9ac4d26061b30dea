/*
 * Downloads one episode through a chain of steps, each step's result arriving through a callback
 * that returns early once state is 0. start resolves the episode's sources from the local play
 * item or the server, a web-view loader turns a source into play records, a record is picked by
 * quality, and an m3u8 playlist is first fetched to a local file before a DownloadWorker fetches
 * the media. A loader error or a failed step moves to the next source, reloads the play item, or
 * after three play item loads ends the download. Progress, completion, cancel and final failure
 * update the cache table by pid, post a VideoDownEvent and show a notification.
 */
package com.brirenix.hanju.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.event.VideoDownEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.bean.PlayItemSource;
import com.brirenix.hanju.model.db.bean.PlayItemSourceLevel;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.tv_library.utils.StorageDirs;
import com.brirenix.hanju.tv_library.download.FileDownloader;
import com.brirenix.hanju.tv_library.cache.PlayCacheChecker;
import com.brirenix.hanju.tv_library.media.record.PlayRecord;
import com.brirenix.hanju.tv_library.videosource.VideoSourceTask;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;
import com.baoyun.common.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class VideoDownloader implements DownloadCallback, VideoSourceLoader.LoaderCallback {

    Context context;

    /**
     * 0 means stopped or ended and makes every callback a no-op; start sets 3, and only stop and
     * the three end callbacks reset it to 0.
     */
    int state = 0;

    /**
     * Percent from the last onProgress, read by ProgressNoticeRunnable; -1 until the first call.
     */
    int progress = -1;

    private DownloadWorker fetchTask;

    private Handler handler = new Handler(Looper.getMainLooper());

    public String title;

    public String seriesId;
    /**
     * The constructor always overwrites this value.
     */
    public String itemId = "24";

    public String videoId;
    public String pageId;
    public String sourceUrl;
    public String sourceExtra;

    /**
     * Incremented by each loadPlayItem call, and forced to 3 by ItemRefResponseListener to end at
     * once; onDownloadFailed retries only while it is below 3.
     */
    int attemptCount = 0;
    /**
     * Incremented by StartLoaderRunnable for every load started.
     */
    int loadCount = 0;

    /**
     * The wanted record level, kept when the constructor gets a value outside the normal-to-super
     * range.
     */
    int quality = PlayItemView.LEVEL_HIGH;

    VideoSourceTask loader;
    /**
     * Position in playItemView's sources of the one being loaded; loadPlayItem resets it to 0, and
     * a loader error or failure advances it.
     */
    private int sourceIndex = 0;
    /**
     * Set only from a server reply in ItemRefResponseListener; the cached branch of loadPlayItem
     * leaves it as it was.
     */
    PlayItemView playItemView;

    public VideoDownloader(Context context, String title, String seriesId, String itemId, int quality) {
        this.context = context;
        this.title = title;
        this.seriesId = seriesId;
        this.itemId = itemId;
        // An out-of-range quality is ignored rather than rejected.
        if (quality >= PlayItemView.LEVEL_NORMAL && quality <= PlayItemView.LEVEL_SUPER) {
            this.quality = quality;
        }
    }

    public int getState(){
        return state;
    }

    public String getItemId(){
        return itemId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    /**
     * The old web view is destroyed first, and state must be 3 before onProgress, which returns on
     * 0; onProgress(0, 100) writes zero progress and shows the first notice.
     */
    public void start() {
        stopLoader();
        state = 3;
        onProgress(0, 100);
        loadPlayItem();
    }

    public void stop() {
        // Cleared first, so callbacks that arrive after the loader and worker are cancelled all
        // return early.
        state = 0;

        if (loader != null) {
            loader.destroyWebView();
        }
        if (fetchTask != null) {
            fetchTask.cancel();
        }
        CacheManager.clearNotification(context);
        handler.postDelayed(new StopCleanupRunnable(this), 100);
    }

    /**
     * Reads the play item by pid from the local database; a cached series uses its first source
     * with an empty extra, an uncached one asks the server, and a missing row counts as a failure.
     */
    private void loadPlayItem() {
        sourceIndex = 0;
        attemptCount ++;
        List<PlayItemView> items = DataSupport.where("pid=?", itemId).find(PlayItemView.class);
        if (items != null && items.size() > 0) {
            PlayItemView item = items.get(0);
            if (PlayCacheChecker.isCached(item.getSid())) {
                PlayItemSource src = item.getSource(0);
                videoId = src.getVid();
                pageId = src.getPage();
                sourceUrl = src.getSrc();
                sourceExtra = "";
                saveSourceUrl(sourceUrl);
                startLoader();
            } else {
                requestItemRef();
            }
        } else {
            onDownloadFailed();
        }
    }

    private void requestItemRef() {
        // The item reference reply is handled by ItemRefResponseListener, and a network error by
        // ItemRefErrorListener.
        String url = AppConfig.getInstance().getApiHost() + "/api/series/itemRefV3?pid=" + itemId;
        Log.e("VideoDownloader", "itemref url : "+ url);
        ApiStringRequest itemRefRequest = new ApiStringRequest(url,
                new ItemRefResponseListener(this), new ItemRefErrorListener(this));
        MyApplication.getInstance().getRequestQueue().add(itemRefRequest);
    }

    /**
     * Stores the source being tried in every cache row with this pid, so the row records the
     * latest source URL.
     */
    void saveSourceUrl(String src) {
        ContentValues values = new ContentValues();
        values.put("src", src);
        DataSupport.updateAll(DownloadCacheView.class, values, "pid=?", itemId);
    }

    /**
     * The loader is built by StartLoaderRunnable on the main looper, reading the source fields as
     * they are when it runs.
     */
    final void startLoader() {
        handler.post(new StartLoaderRunnable(this));
    }

    public void stopLoader() {
        if (loader != null) {
            loader.destroyWebView();
        }
    }

    @Override
    public void onVideoSourceLoaded(List<PlayRecord> sources) {
        if (sources != null && sources.size() > 0) {
            // falls back to the first record when none matches the wanted quality
            PlayRecord rightRecord = sources.get(0);
            for (PlayRecord record : sources) {
                if (record.getLevel() == quality) {
                    rightRecord = record;
                    break;
                }
            }
            this.downloadRecord(rightRecord);
        } else {
            onDownloadFailed();
        }
    }

    /**
     * Moves to the next source of the server play item without counting an attempt; when no source
     * remains, the error becomes a failed attempt.
     */
    @Override
    public void onLoadError(String msg) {
        if (state == 0) {
            return;
        }
        sourceIndex++;
        if (playItemView != null && playItemView.getSource(sourceIndex) != null) {
            PlayItemSource src = playItemView.getSource(sourceIndex);
            sourceUrl = src.getSrc();
            videoId = src.getVid();
            pageId = src.getPage();
            // The extra is always taken from the high level, whatever quality was asked for.
            PlayItemSourceLevel level = src.getTargetLevel(PlayItemView.LEVEL_HIGH);
            sourceExtra = level != null ? level.getExtra() : "";
            saveSourceUrl(sourceUrl);
            startLoader();
        } else {
            onDownloadFailed();
        }
    }

    private void downloadRecord(PlayRecord record) {
        if (state == 0) {
            return;
        }
        // An m3u8 playlist is first saved to a local file, whose path SourceLoadListener passes to
        // startFetchTask; any other record's play URL goes straight to the worker.
        if (record.isM3U8()) {
            FileDownloader downloader = new FileDownloader(AppConfig.getInstance().getContext(), record.isBaiduYun());
            File dstFile = StorageDirs.getDownloadDir();
            // With no download directory, no fetch starts and no callback is made from here.
            if (dstFile != null) {
                // The file is named by the current time in milliseconds, so each playlist fetch
                // gets a new file.
                downloader.setSavePath(dstFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".m3u8");
                if (record.isBaiduYun()) {
                    try {
                        // The record's extra is JSON holding the stored file path and the cookie
                        // for the streaming request.
                        JSONObject obj = new JSONObject(record.getExtra());
                        String p = obj.optString("filePath");
                        String cookie = obj.optString("cookie");
                        // A random number as the t parameter makes each request URL differ.
                        String t = String.valueOf(Math.random());
                        downloader.setUrl("http://pcs.baidu.com/rest/2.0/pcs/file?method=streaming&path="
                                + URLEncoder.encode(p, "utf-8") + "&type=M3U8_AUTO_480&app_id=YOUR_APP_ID&t=" + t);
                        downloader.setCookie(cookie);
                    } catch (Exception e) {
                        // The failure has already retried or ended the download: no fetch here.
                        onDownloadFailed();
                        return;
                    }
                } else {
                    downloader.setUrl(record.getPlayUrl());
                }
                downloader.setListener(new SourceLoadListener(this));
                // Only an active download starts the fetch.
                if (state != 0) {
                    downloader.start();
                }
            }
        } else {
            if (state != 0) {
                startFetchTask(record.getPlayUrl());
            }
        }
    }

    /**
     * The web view is destroyed once a playable path exists; the worker is handed the source URL
     * along with the path and reports back to this object.
     */
    final void startFetchTask(String path) {
        if (loader != null) {
            handler.post(new StopLoaderRunnable(this));
        }
        if (state != 0) {
            fetchTask = new DownloadWorker(context, seriesId, itemId, path, sourceUrl, this);
            fetchTask.start();
        }
    }

    @Override
    public void onDownloadFailed() {
        if (state == 0) {
            return;
        }
        // Example: start makes attemptCount 1; if no further source exists, failures reload the
        // item at 2 and 3, and the next failure ends the download, with source switches in between
        // not counted.
        if (attemptCount < 3) {//3次尝试机会
            sourceIndex ++;
            if (playItemView != null && playItemView.getSource(sourceIndex) != null) {
                PlayItemSource src = playItemView.getSource(sourceIndex);
                sourceUrl = src.getSrc();
                videoId = src.getVid();
                pageId = src.getPage();
                PlayItemSourceLevel level = src.getTargetLevel(PlayItemView.LEVEL_HIGH);
                sourceExtra = level != null ? level.getExtra() : "";
                saveSourceUrl(sourceUrl);
                startLoader();
            } else {
                loadPlayItem();
            }

        } else {
            // State goes to 0 first so later callbacks are ignored; the cache row is marked 3, and
            // event code 1 is posted.
            state = 0;
            ContentValues cv = new ContentValues();
            cv.put("state", 3);
            DataSupport.updateAll(DownloadCacheView.class, cv, "pid=?", itemId);
            EventBus.getDefault().post(new VideoDownEvent(1, seriesId, itemId));
            handler.post(new FailNoticeRunnable(this));
            handler.postDelayed(new FailCleanupRunnable(this), 100);
        }
    }

    @Override
    public void onDownloadComplete() {
        if (state == 0) {
            return;
        }
        // Marks the cache row 2 and posts event code 2; the success notice is followed 100 ms
        // later by a refresh.
        state = 0;
        ContentValues cv = new ContentValues();
        cv.put("state", 2);
        DataSupport.updateAll(DownloadCacheView.class, cv, "pid=?", itemId);
        EventBus.getDefault().post(new VideoDownEvent(2, seriesId, itemId));
        handler.post(new SuccessNoticeRunnable(this));
        handler.postDelayed(new CompleteCleanupRunnable(this), 100);
    }

    @Override
    public void onDownloadCancelled() {
        if (state == 0) {
            return;
        }
        // A cancel writes nothing to the cache table and posts event code 5.
        state = 0;
        EventBus.getDefault().post(new VideoDownEvent(5, seriesId, itemId));
        handler.post(new PauseNoticeRunnable(this));
        handler.postDelayed(new CancelCleanupRunnable(this), 100);
    }

    @Override
    public void onProgress(long loaded, long total) {
        if (state == 0) {
            return;
        }
        // total must be nonzero; example: loaded 30 of total 120 gives 3000 / 120 = 25 percent.
        progress = (int) (100 * loaded / total);
        ContentValues cv = new ContentValues();
        cv.put("totalLength", total);
        cv.put("cacheLength", loaded);
        DataSupport.updateAll(DownloadCacheView.class, cv, "pid=?", itemId);
        EventBus.getDefault().post(new VideoDownEvent(3, seriesId, itemId, total, loaded));
        handler.post(new ProgressNoticeRunnable(this));
    }

}
