package com.brirenix.hanju.model.net;

import android.util.Log;

import com.brirenix.hanju.app.MyApplication;
import com.baoyun.common.request.ApiStringRequest;
import com.baoyun.common.config.AppConfig;

public class HistoryListRequest {

    /**
     * 请求用户的历史列表
     */
    public static void request(String sids) {
        // sids is appended without encoding, so callers must pass it already in the
        // form the sids parameter accepts.
        String url = AppConfig.getInstance().getServerHost() + "/api/series/list?";
        url = url + "sids=" + sids;
        Log.e("HistoryListRequest", "historyList url : " + url);
        ApiStringRequest request = new ApiStringRequest(url, new HistoryResponseListener(), new HistoryErrorListener());
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
