/*
 * Both constructors end in init, so every instance, whether inflated from XML or built in code,
 * has JavaScript enabled before any page loads.
 */
package com.brirenix.hanju.tv_library.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The hidden web view the source scripts run in, with JavaScript on.
 */
public class BaoyunWebView extends WebView {

    public BaoyunWebView(Context context) {
        super(context);
        init();
    }

    public BaoyunWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }
}
