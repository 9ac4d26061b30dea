/*
 * Holds the series and type for the parse thread and starts a new SeriesDetailParseThread for each
 * response, which reads both fields back from this listener.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.brirenix.hanju.model.db.SeriesView;

final class SeriesDetailResponseListener implements Response.Listener<String> {
    final SeriesView series;
    final int type;

    SeriesDetailResponseListener(SeriesView series, int type) {
        this.series = series;
        this.type = type;
    }

    @Override
    public void onResponse(String s) {
        parseDetail(s);
    }

    public void parseDetail(String s) {
        new SeriesDetailParseThread(this, s).start();
    }
}
