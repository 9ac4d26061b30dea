package com.brirenix.hanju.tv_library.videosource;

import android.content.Context;

import com.brirenix.hanju.tv_library.webview.BaoyunWebView;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;

import java.lang.ref.WeakReference;

/**
 * Holds the parameters for one video source lookup and owns the web view the lookup runs in.
 */
public class VideoSourceTask {
    
    private Context context;

    private String sid;
    private String pid;
    private String src;
    private int level;
    private String fid;
    private String extra;
    private BaoyunWebView webView;
    
    public  VideoSourceTask(Context context, String sid, String pid,
            String src, int level, String fid, String extra) {
        super();
        this.context = context;
        this.sid = sid;
        this.pid = pid;
        this.src = src;
        this.level = level;
        this.fid = fid;
        this.extra = extra;
    }

    /**
     * Each load first discards the previous web view, so a task runs one lookup at a time. The
     * loader gets only a weak reference, and this task holds the strong one.
     */
    public void load(VideoSourceLoader.LoaderCallback callback) {
        destroyWebView();
        webView = new BaoyunWebView(context);

        // Start web view
        new VideoSourceLoader().loadVideoSource(new WeakReference<>(webView),
                sid, pid, src, level, fid, extra, callback);
    }
    
    /**
     * Calling this again does nothing once the view has been cleared.
     */
    public void destroyWebView() {
        if (webView != null) {
            WebViewHelper.loadHtml(webView, "<a>a</a>");
            webView.destroy();
            webView = null;
        }
    }

}
