/*
 * Keeps the series and type for YoukuDetailParseThread and starts a new thread for each response,
 * which reads both back from this listener.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.brirenix.hanju.model.db.SeriesView;

final class YoukuDetailResponseListener implements Response.Listener<String> {
    final SeriesView series;
    final int type;

    YoukuDetailResponseListener(SeriesView series, int type) {
        this.series = series;
        this.type = type;
    }

    @Override
    public void onResponse(String s) {
        parseYoukuDetail(s);

    }

    public void parseYoukuDetail(String s) {
        new YoukuDetailParseThread(this, s).start();
    }
}
