/*
 * Process-wide singleton that fetches source metadata for a play item by pid and hands the result
 * to a SourceCallback. requestSource answers at once from a single cached response when the same
 * pid was fetched under 5000 ms ago; otherwise it queues a Volley request whose listeners call
 * deliverSource or deliverError. Only one callback is stored, weakly, so each new network request
 * replaces it, and callers must keep their callback strongly reachable themselves.
 */
package com.brirenix.hanju.media;

import android.os.Bundle;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.model.db.PlayItemView;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.baoyun.common.config.AppConfig;
import com.baoyun.common.request.BaseRequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * This class is designed to request video source meta infomation
 */
public class VideoSourceManager extends BaseRequestManager {
    private static VideoSourceManager instance;
    /**
     * Overwritten by each network request; a response that arrives after a newer request goes to
     * the newer callback, with its own extras.
     */
    private WeakReference<SourceCallback> callbackRef;
    /**
     * Holds only the latest parsed response; written by SourceResponseListener.
     */
    CachedSource cache;

    public interface SourceCallback {
        void onSourceLoaded(SvrVideoSource source, Bundle extra);
        void onSourceError(Bundle extra);
    }

    public static synchronized VideoSourceManager getInstance() {
        if(instance == null) {
            instance = new VideoSourceManager();
        }
        return instance;
    }

    private VideoSourceManager() {
    }

    public void loadSource(String sid, int serialNo, SourceCallback callback) {
        List<PlayItemView> list = DataSupport
                .where("sid = ? and serialNo = ?", sid, String.valueOf(serialNo))
                .find(PlayItemView.class);
        Bundle extra = new Bundle();
        extra.putString("sid", sid);
        extra.putInt("seriesNo", serialNo);
        // No matching row means the callback is never called.
        if (list.size() > 0 ) {
            PlayItemView playItemView = list.get(0);
            if(playItemView != null) {
                String pid = playItemView.getPid();
                String cachedFilePath = PlayItemView.getCacheFilePath(pid);
                // Without a cached file the source is fetched; with one, the callback gets an
                // otherwise empty source with mode 0 before this method returns.
                if (StringUtils.isEmpty(cachedFilePath)) {
                    requestSource(pid, extra, callback);
                } else {
                    SvrVideoSource source = new SvrVideoSource();
                    source.setMode(0);
                    callback.onSourceLoaded(source, extra);
                }
            }
        }
    }
    public void requestSource(String pid, final Bundle extra,SourceCallback callback) {
        if(cache != null &&
                StringUtils.isEqual(cache.pid, pid) &&
                System.currentTimeMillis() - cache.time < 5000) {
            // A cache hit calls back directly and leaves callbackRef unchanged.
            if(callback != null) {
                callback.onSourceLoaded(cache.source, extra);
            }
        } else {
            /*
             * Not using cache
             */
            callbackRef = new WeakReference<>(callback);
            String url = AppConfig.getInstance().getServerUrl() + "/api/series/itemRefV3?pid=" + pid;
            ApiStringRequest request = new ApiStringRequest(url, new SourceResponseListener(
                    VideoSourceManager.this, pid, extra), new SourceErrorListener(
                    VideoSourceManager.this, extra));
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    final void deliverSource(SvrVideoSource source, Bundle extra) {
        if(source != null && callbackRef != null){
            SourceCallback sourceCallback = callbackRef.get();
            if(sourceCallback != null) {
                // A null source is dropped; a null extra becomes an empty Bundle, while
                // deliverError passes extra on as is.
                sourceCallback.onSourceLoaded(source, extra==null? new Bundle():extra);
            }
        }
    }

    void deliverError(Bundle extra) {
        if(callbackRef != null){
            SourceCallback sourceCallback = callbackRef.get();
            if(sourceCallback != null) {
                sourceCallback.onSourceError(extra);
            }
        }
    }

    class CachedSource {
        public String pid;
        public long time;
        public SvrVideoSource source;
        public CachedSource(String pid, SvrVideoSource source) {
            // time is stamped at construction, which is when the response was parsed.
            this.time = System.currentTimeMillis();
            this.pid = pid;
            this.source = source;
        }
    }
}
