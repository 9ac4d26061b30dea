/*
 * Volley success listener for one source request: it parses the response text as JSON into
 * SvrVideoSource and passes the result, or an error, to VideoSourceManager.
 */
package com.brirenix.hanju.media;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.model.bean.SvrVideoSource;

class SourceResponseListener implements Response.Listener {

    final String pid;
    final VideoSourceManager manager;
    final Bundle bundle;

    SourceResponseListener(VideoSourceManager vsm, String pid, Bundle bundle) {
        this.manager = vsm;
        this.pid = pid;
        this.bundle = bundle;
    }

    public void onResponse(Object response) {
        handleResponse((String) response);
    }
    public void handleResponse(String response) {
        try {
            SvrVideoSource videoSource = JSON.parseObject(response, SvrVideoSource.class);
            if (videoSource != null) {
                // Cached before delivery, so a repeat request for this pid within 5000 ms is
                // answered from the cache.
                manager.cache = manager.new CachedSource(pid, videoSource);
                manager.deliverSource(videoSource, bundle);
            } else {
                manager.deliverError(bundle);
            }
        } catch (Exception e) {
            manager.deliverError(bundle);
        }
    }
}
