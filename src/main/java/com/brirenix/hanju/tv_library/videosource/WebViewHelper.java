/*
 * With a null base URL and no history URL, the HTML loads against about:blank and is decoded as
 * UTF-8.
 */
package com.brirenix.hanju.tv_library.videosource;

import android.webkit.WebView;

/**
 * Loads a piece of HTML into a web view, replacing the page it had.
 */
class WebViewHelper {

    static void loadHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
