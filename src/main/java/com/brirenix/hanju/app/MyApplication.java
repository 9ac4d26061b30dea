/*
 * Stores the running Application in a static field at start, then sets up the shared
 * configuration, the LitePal database, the script provider that VideoSourceLoader uses, and a
 * receiver for connectivity broadcasts. Other code reaches the application through getInstance,
 * which is null until onCreate runs. The Volley queue is built lazily on first use.
 */
package com.brirenix.hanju.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baoyun.common.config.AppConfig;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;

import org.litepal.LitePal;

/**
 * The application: sets up the configuration, the database, the request queue and the network
 * watch at start.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private RequestQueue requestQueue;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the set-up calls, so getInstance is non-null from here on.
        instance = this;
        AppConfig.getInstance().init(this);
        LitePal.initialize(this);
        VideoSourceLoader.setScriptProvider(new ScriptProvider(this));
        // Registered at runtime, so every connectivity change while the process runs reaches
        // NetworkChangeReceiver.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Synchronized so two threads calling at the same moment share one queue rather than each
     * building its own.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
