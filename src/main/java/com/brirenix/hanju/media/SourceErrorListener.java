/*
 * Volley error listener that hands a failed source request's extras to
 * VideoSourceManager.deliverError, which passes them to the registered callback's onSourceError.
 */
package com.brirenix.hanju.media;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SourceErrorListener implements Response.ErrorListener {
    final VideoSourceManager manager;
    final Bundle bundle;
    SourceErrorListener(VideoSourceManager vsm, Bundle bundle) {
        this.manager = vsm;
        this.bundle = bundle;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        manager.deliverError(bundle);
    }
}
