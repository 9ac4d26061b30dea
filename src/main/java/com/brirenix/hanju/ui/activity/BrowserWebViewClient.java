/*
 * Returning false lets the WebView load http and https URLs itself. Any other scheme returns true
 * and is not loaded. The prefix test is case-sensitive.
 */
package com.brirenix.hanju.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the browser's WebView; links to other apps' schemes are not followed.
 */
class BrowserWebViewClient extends WebViewClient {

	final BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return !(url.startsWith("http://") || url.startsWith("https://"));
	}
}
