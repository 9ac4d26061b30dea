/*
 * Loads a series' detail from locally stored play items first and, only when none are stored,
 * requests the Youku detail through a server-provided URL template.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.baoyun.common.request.ApiStringRequest;

public class YoukuDetailRequest {

    public static void loadSeriesDetail(SeriesView series, int type) {
        new LocalPlayItemLoadThread(series, type).start();
    }

    static void requestYoukuDetail(SeriesView series, int type) {
        // The sid loses as many leading characters as the youku_search_ prefix has, and the rest
        // goes to the template. If the template yields an empty URL, nothing is sent and no event
        // is posted.
        String template = TemplateProvider.formatUrl("getYoukuDetailUrl",
                new String[]{series.getSid().substring("youku_search_".length())});
        if (!StringUtils.isEmpty(template)) {
            ApiStringRequest stringRequest = new ApiStringRequest(template,
                    new YoukuDetailResponseListener(series, type),
                    new YoukuDetailErrorListener(type));
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        }
    }
}
