/*
 * Fetches pages of the series list from the server and starts loading cached series;
 * saveSeriesList is called from the parse thread to store each fetched page.
 */
package com.brirenix.hanju.model.net;

import android.util.Log;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.db.SeriesView;
import com.baoyun.common.request.ApiStringRequest;
import com.baoyun.common.config.AppConfig;

import java.util.List;

public class SeriesListRequest {

    public static void requestSeriesList(int offset, int count) {
        String url = AppConfig.getInstance().getBaseUrl()
                + "/api/series/indexV2?offset=" + offset + "&count=" + count;
        Log.e("hanju_dev", "SeriesViewRequest url : " + url);
        ApiStringRequest request = new ApiStringRequest(url,
                new SeriesListResponseListener(offset),
                new SeriesListErrorListener());
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    public static void loadLocalSeries() {
        new LocalSeriesLoadThread().start();
    }

    static void saveSeriesList(List<SeriesView> list, int offset) {
        if (list != null) {
            int size = list.size();
            long now = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
                SeriesView series = list.get(i);
                // only the first page gets fresh, descending refresh times
                if (offset == 0) {
                    // With size 3 and now 1000, the items get 1003, 1002 and 1001, so the
                    // descending refreshTime order in LocalSeriesLoadThread keeps the server order
                    // and places this page above older rows.
                    series.setRefreshTime(size + now - i);
                }
            }
            SeriesView.saveAllBySid(list);
        }
    }

}
