/*
 * Start screen: it shows the launcher icon and asks ConfigManager to refresh stale config. One
 * second later WelcomeNavigateRunnable calls navigateNext. That opens SplashActivity on a first
 * login unless play-on-page is set, and HanjuHomeActivity otherwise.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.tv_library.Prefs;
import com.baoyun.common.ui.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.dexloader.ShellLoader;

public class WelcomeActivity extends BaseActivity {

    private ImageView logoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        logoView = (ImageView) findViewById(R.id.loading_iv);
        Glide.with(this).load(R.mipmap.ic_launcher).centerCrop().into(logoView);
        ConfigManager.refreshConfigIfStale();
        // The delayed step runs on the main looper of the handler created with this activity.
        handler.postDelayed(new WelcomeNavigateRunnable(this), 1000);
    }

    /**
     * Field initialisers run in the constructor, so this handler exists before onCreate uses it
     * despite its place below.
     */
    private Handler handler = new Handler();

    final void navigateNext() {
        if (Prefs.getBoolean("is_first_login", true) && !ConfigManager.isPlayOnPage()) {
            launchActivity(SplashActivity.class);
        } else {
            launchActivity(HanjuHomeActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Dex loading starts as soon as a base context is attached, before onCreate runs.
        ShellLoader.loadDexAsync(getApplicationContext());
    }

}
