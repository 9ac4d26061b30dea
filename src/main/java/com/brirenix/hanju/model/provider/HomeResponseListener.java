package com.brirenix.hanju.model.provider;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.model.bean.SvrSeries;

import de.greenrobot.event.EventBus;

class HomeResponseListener implements Response.Listener<String> {

    final HomeDataManager manager;
    final HomeDataManager.BusEvent_RequestHome event;

    HomeResponseListener(HomeDataManager manager, HomeDataManager.BusEvent_RequestHome event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void onResponse(String json) {
        this.parseResponse(json);
    }

    /**
     * Parses and stores the home list, then calls back. Any failure reposts the same event, three
     * repeats at most (the count is shared with HomeErrorListener). This includes bad JSON, a null
     * list, or an exception from the callback.
     */
    public void parseResponse(final String json) {

        try {
            manager.series = JSON.parseObject(json, SvrSeries.class);
            manager.saveSeries();
            
            if (manager.callbackRef != null) {
                HomeDataManager.SeriesCallback callback = manager.callbackRef.get();
                if (callback != null) {
                    callback.onSeriesLoaded(manager.series.getSeriesList());
                }
            }
        } catch (Exception ex) {
            // Request again
            if (++event.retryCount < 4) {
                EventBus.getDefault().post(event);
            }
        }

    }
    
}
