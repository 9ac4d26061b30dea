/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): the app's configuration,
 * written from the app's callers. The API host comes from the setting `hanju.server` (a system
 * property), which runs and tests point at the stand-in server on this machine.
 */
package com.baoyun.common.config;

import android.content.Context;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The API host; every request path of the app starts with /api/ below it. */
    public String getBaseUrl() {
        return System.getProperty("hanju.server", "http://127.0.0.1:8090");
    }

    public String getServerHost() {
        return getBaseUrl();
    }

    public String getServerUrl() {
        return getBaseUrl();
    }

    public String getApiHost() {
        return getBaseUrl();
    }
}
