/*
 * Hands each history response to a new parsing thread, so the callback returns without waiting for
 * the parse or the save.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;

final class HistoryResponseListener implements Response.Listener<String> {

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String response) {
        new HistoryParseThread(this, response).start();
    }
}
