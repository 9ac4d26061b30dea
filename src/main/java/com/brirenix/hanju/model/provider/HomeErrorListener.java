package com.brirenix.hanju.model.provider;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

class HomeErrorListener implements Response.ErrorListener {

    final HomeDataManager manager;
    final HomeDataManager.BusEvent_RequestHome event;

    HomeErrorListener(HomeDataManager manager, HomeDataManager.BusEvent_RequestHome event) {
        this.manager = manager;
        this.event = event;
    }

    /**
     * Reposts the same event on an error, with no delay. The event's count, which
     * HomeResponseListener raises too, allows three repeats in all.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Request again
        if (++event.retryCount < 4) {
            EventBus.getDefault().post(this.event);
        }
    }
    
}
