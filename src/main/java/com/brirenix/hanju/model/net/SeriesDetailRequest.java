/*
 * Requests a series' detail by sid from the configured base URL. The response listener parses it
 * on a background thread and the error listener posts an empty detail, both tagged with type.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.db.SeriesView;
import com.baoyun.common.request.ApiStringRequest;
import com.baoyun.common.config.AppConfig;

public class SeriesDetailRequest {

    public static void requestSeriesDetail(SeriesView series, int type) {
        String url = AppConfig.getInstance().getBaseUrl()
                + "/api/series/detailV3?sid=" + series.getSid();
        ApiStringRequest request = new ApiStringRequest(url,
                new SeriesDetailResponseListener(series, type),
                new SeriesDetailErrorListener(type));
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
