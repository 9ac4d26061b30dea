/*
 * Volley answer listener that starts a new DetailParseThread for each response body. It hands that
 * thread the raw string and this listener, through which the HanjuDetailManager given at
 * construction can be reached.
 */
package com.brirenix.hanju.model.provider;

import com.android.volley.Response;

class DetailResponseListener implements Response.Listener<String> {

    final HanjuDetailManager manager;

    DetailResponseListener(HanjuDetailManager manager) {
        this.manager = manager;
    }

    /**
     * Parsing and the database writes run on a new thread.
     */
    @Override
    public void onResponse(String json) {
        new DetailParseThread(this, json).start();
    }
}
