/*
 * Static access points for this package's requests: the API base URL from AppConfig, and the
 * shared Volley queue from the application.
 */
package com.brirenix.hanju.tv_library.request;

import com.android.volley.RequestQueue;
import com.brirenix.hanju.app.MyApplication;
import com.baoyun.common.config.AppConfig;

/**
 * The API host and the application's request queue (null before the application started).
 */
class RequestHelper {

    static String getBaseUrl() {
        return AppConfig.getInstance().getBaseUrl();
    }

    static RequestQueue getRequestQueue() {
        // Returns null while MyApplication has no instance, so callers must check before adding a
        // request.
        return MyApplication.getInstance() == null ? null : MyApplication.getInstance().getRequestQueue();
    }
}
