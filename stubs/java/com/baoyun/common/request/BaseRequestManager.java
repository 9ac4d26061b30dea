/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): the base of the app's
 * request managers, written from the app's callers. Requests go to one shared Volley queue.
 */
package com.baoyun.common.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baoyun.common.config.AppConfig;

public class BaseRequestManager {

    private static RequestQueue queue;

    static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(AppConfig.getInstance().getContext());
        }
        return queue;
    }

    public void addRequest(Request<?> request) {
        getQueue().add(request);
    }
}
