/*
 * Volley error callback for the app version check; it ignores every failure, so a failed check
 * posts no event.
 */
package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AppVersionErrorListener implements Response.ErrorListener {

    /**
     * Does nothing; the next check asks again.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {}
}
