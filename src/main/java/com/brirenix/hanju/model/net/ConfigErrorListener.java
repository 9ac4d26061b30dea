/*
 * Error listener for the config request that does nothing on failure, so the stored templates and
 * success time stay as they were.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ConfigErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {}
}
