/*
 * Holds the inputs for loading one video source and owns the web view that VideoSourceLoader uses.
 * Each load destroys any earlier view, builds a new one and passes the loader a weak reference
 * along with the callback.
 */
package com.brirenix.hanju.tv_library.videosource;

import android.content.Context;

import com.brirenix.hanju.tv_library.webview.BaoyunWebView;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;

import java.lang.ref.WeakReference;

public class VideoSourceTask {
    
    private Context context;

    private String page;
    private String pid;
    private String vid;
    private int level;
    private String src;
    private String extra;
    private BaoyunWebView webView;
    
    public  VideoSourceTask(Context context, String page, String pid,
            String vid, int level, String src, String extra) {
        super();
        this.context = context;
        this.page = page;
        this.pid = pid;
        this.vid = vid;
        this.level = level;
        this.src = src;
        this.extra = extra;
    }

    public void load(VideoSourceLoader.LoaderCallback callback) {
        // Keeps one web view per task, so a second load discards the first.
        destroyWebView();
        webView = new BaoyunWebView(context);

        // Start web view
        new VideoSourceLoader().loadVideoSource(new WeakReference<>(webView),
                page, pid, vid, level, src, extra, callback);
    }
    
    public void destroyWebView() {
        if (webView != null) {
            // Replaces the page content before destroy, then nulls the field so a repeat call does
            // nothing.
            WebViewHelper.loadHtml(webView, "<a>a</a>");
            webView.destroy();
            webView = null;
        }
    }

}
