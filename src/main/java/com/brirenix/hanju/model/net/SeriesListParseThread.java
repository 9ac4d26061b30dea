/*
 * Parses a page of the series list on a background thread, tags it with the requested offset,
 * saves its series and posts the result; any failure posts an empty SeriesViewResult instead.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.model.net.request.ClientInfo;
import com.brirenix.hanju.model.net.bean.SeriesViewResult;
import com.brirenix.hanju.tv_library.Prefs;

import de.greenrobot.event.EventBus;

class SeriesListParseThread extends Thread {
    final SeriesListResponseListener listener;
    final String json;

    SeriesListParseThread(SeriesListResponseListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        super.run();
        try {
            SeriesViewResult result = JSON.parseObject(json,
                    SeriesViewResult.class);
            ClientInfo.recordServerTime(result.getTs());
            result.setOffset(listener.offset);
            // Only a non-empty first page records the refresh time, set 30000 ms (30 s) in the
            // past; later pages and empty replies leave it unchanged.
            if (listener.offset == 0 && result.getSeriesList() != null
                    && result.getSeriesList().size() > 0) {
                Prefs.putLong("last_recommend_refresh",
                        System.currentTimeMillis() - 30000L);
            }
            SeriesListRequest.saveSeriesList(result.getSeriesList(),
                    listener.offset);
            EventBus.getDefault().post(result);
        } catch (Exception e) {
            EventBus.getDefault().post(new SeriesViewResult());
        }
    }
}
