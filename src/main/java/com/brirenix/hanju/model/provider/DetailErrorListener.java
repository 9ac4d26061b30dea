/*
 * Handles a failed detail request by starting a thread that runs a RetryRunnable with this
 * listener, which later reposts the stored event; the VolleyError itself is not used.
 */
package com.brirenix.hanju.model.provider;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DetailErrorListener implements Response.ErrorListener {

    final HanjuDetailManager manager;
    final HanjuDetailManager.BusEvent_RequestDetail event;

    DetailErrorListener(HanjuDetailManager manager, HanjuDetailManager.BusEvent_RequestDetail event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        new Thread(new RetryRunnable(this)).start();
    }
    
}
