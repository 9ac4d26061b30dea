/*
 * Keeps the requested offset and hands each response to a new SeriesListParseThread, which reads
 * the offset back from this listener.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;

final class SeriesListResponseListener implements Response.Listener<String> {

    final int offset;

    SeriesListResponseListener(int offset) {
        this.offset = offset;
    }

    @Override
    public void onResponse(String s) {
        parseSeriesList(s);
    }

    public void parseSeriesList(String s) {
        new SeriesListParseThread(this, s).start();
    }
}
