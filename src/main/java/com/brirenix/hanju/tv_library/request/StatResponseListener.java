/*
 * Volley success callback for stat requests that ignores the response body.
 */
package com.brirenix.hanju.tv_library.request;

import com.android.volley.Response;

/**
 * The stat's answer is not used.
 */
class StatResponseListener implements Response.Listener<String> {

    @Override
    public void onResponse(String response) {
    }
}
