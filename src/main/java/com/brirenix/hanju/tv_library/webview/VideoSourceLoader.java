/*
 * A load stores the callback and extra, registers this object as the script's bridge, loads a
 * generated page whose body calls resolve, and arms a timeout. Both onResult and the timeout end
 * in finish on the main thread. finish takes and clears the callback first, so whichever arrives
 * first is reported and the other is dropped. The script provider is static and shared by every
 * loader.
 */
package com.brirenix.hanju.tv_library.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.brirenix.hanju.tv_library.media.record.PlayRecord;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the play URLs behind one source page by running the site's script in a web view. The
 * script's resolve(page, pid, vid, level, src, extra) hands a JSON array of {level, url, m3u8} to
 * window.loader.onResult; each entry becomes a PlayRecord (its level, url as playUrl, m3u8,
 * extra the extra given). No script, no answer within 30 s or an empty one is a load error. The
 * callback runs on the main looper, and not at all after cancelLoading.
 */
public class VideoSourceLoader {

    public interface LoaderCallback {
        void onVideoSourceLoaded(List<PlayRecord> records);

        void onLoadError(String error);
    }

    /** The site scripts; the application registers them at start. */
    public interface VideoSourceLoaderIf {
        String getYkScript();

        String getBdyScript();

        String getQQScript();

        String getSourceTemplate();

        String getGeneralSrcScript();
    }

    /**
     * Null until setScriptProvider runs; until then every load ends in a no answer error.
     */
    private static VideoSourceLoaderIf scripts;

    /**
     * A main-looper handler, so results, timeouts and callbacks all run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoaderCallback callback;
    private String extra;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public static void setScriptProvider(VideoSourceLoaderIf provider) {
        scripts = provider;
    }

    public void loadVideoSource(WeakReference<BaoyunWebView> webViewRef, String page, String pid, String vid,
            int level, String src, String extra, LoaderCallback callback) {
        this.callback = callback;
        this.extra = extra;
        BaoyunWebView webView = webViewRef == null ? null : webViewRef.get();
        String script = scriptFor(src);
        if (webView == null || StringUtils.isEmpty(script)) {
            // The failure is posted rather than called, so the callback never fires before
            // loadVideoSource returns; it reports no answer.
            handler.post(timeout);
            return;
        }
        // Exposed to the page as window.loader; only methods marked @JavascriptInterface, here
        // onResult, are reachable from script.
        webView.addJavascriptInterface(this, "loader");
        // JSONObject.quote turns each string into an escaped, quoted string literal; level goes in
        // as a bare number.
        String call = "resolve(" + JSONObject.quote(page) + "," + JSONObject.quote(pid) + "," + JSONObject.quote(vid)
                + "," + level + "," + JSONObject.quote(src) + "," + JSONObject.quote(extra) + ");";
        // The page is the base URL, so the script runs under the source page's origin. The site
        // script loads in the head before the body's call.
        webView.loadDataWithBaseURL(page, "<html><head><script>" + script + "</script></head><body><script>"
                + call + "</script></body></html>", "text/html", "utf-8", null);
        // After 30000 ms finish(null) reports no answer, unless a result came first and removed
        // this timeout.
        handler.postDelayed(timeout, 30000);
    }

    /** youku, baiduyun and qq have their own script, other sites the general one; the template stands in for a missing one. */
    private static String scriptFor(String src) {
        if (scripts == null) {
            return null;
        }
        // A null src takes the general script, because equals is called on the literals.
        String script = "youku".equals(src) ? scripts.getYkScript() : "baiduyun".equals(src) ? scripts.getBdyScript()
                : "qq".equals(src) ? scripts.getQQScript() : scripts.getGeneralSrcScript();
        return StringUtils.isEmpty(script) ? scripts.getSourceTemplate() : script;
    }

    /** Called by the script, on the web view's thread. */
    @JavascriptInterface
    public void onResult(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null answer becomes an empty array, which ends as the error no source: [].
                finish(json == null ? "[]" : json);
            }
        });
    }

    public void cancelLoading() {
        // With the callback gone, a later result or timeout reaches finish and returns without
        // calling anything.
        callback = null;
        handler.removeCallbacks(timeout);
    }

    private void finish(String json) {
        handler.removeCallbacks(timeout);
        LoaderCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        List<PlayRecord> records = new ArrayList<>();
        try {
            // Items parsed before a bad one are kept, so a list that fails part way still loads
            // its first entries. Missing keys give level 0, url "" and m3u8 false.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PlayRecord record = new PlayRecord();
                record.setLevel(item.optInt("level"));
                record.setPlayUrl(item.optString("url"));
                record.setM3U8(item.optBoolean("m3u8"));
                record.setExtra(extra);
                records.add(record);
            }
        } catch (Exception e) {
            // no answer, or not a list: no records
        }
        if (records.isEmpty()) {
            cb.onLoadError(json == null ? "no answer" : "no source: " + json);
        } else {
            cb.onVideoSourceLoaded(records);
        }
    }
}
