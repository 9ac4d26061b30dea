package com.brirenix.hanju.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baoyun.common.config.AppConfig;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;

import org.litepal.LitePal;

/**
 * The application: sets up the configuration, the database and the request queue at start.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private RequestQueue requestQueue;

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication a() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.getInstance().init(this);
        LitePal.initialize(this);
        VideoSourceLoader.setScriptProvider(new ScriptProvider(this));
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
