/*
 * Turns a 301, 302 or 303 error that carries a non-empty Location header into a small JSON result
 * on the owner; any other error marks the owner failed.
 */
package com.brirenix.hanju.tv_library.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brirenix.hanju.tv_library.utils.StringUtils;

class RedirectErrorListener implements Response.ErrorListener {

    final RedirectResult owner;
    
    RedirectErrorListener(RedirectResult owner) {
        this.owner = owner;
    }

    @Override 
    public void onErrorResponse(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            int code = error.networkResponse.statusCode;

            if (301 == code || 302 == code || 303 == code) {
                if (error.networkResponse.headers != null) {
                    String location = error.networkResponse.headers.get("Location");
                    if (!StringUtils.isEmpty(location)) {
                        // A Location of /next gives the JSON {"Location":"/next"}.
                        owner.resultJson = "{\"Location\":\"" + location + "\"}";
                        return;
                    }
                }
            }
        }
        
        // Reached when there is no response, another status, no headers or an empty Location.
        owner.failed = true;
    }
    
}
