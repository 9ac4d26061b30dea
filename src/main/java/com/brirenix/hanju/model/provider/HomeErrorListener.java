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
     * Reposts the same event on every error with no delay or count. Repeats go on until the owner
     * is collected.
     */
    @Override
    public void onErrorResponse(VolleyError arg0) {
        // Request again
        EventBus.getDefault().post(this.event);
    }
    
}
