/*
 * Volley error callback for stat requests that does nothing, so a failed stat leaves no trace.
 */
package com.brirenix.hanju.tv_library.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A stat that did not arrive is dropped.
 */
class StatErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
