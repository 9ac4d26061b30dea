package com.brirenix.hanju.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;
import com.brirenix.hanju.ui.activity.VideoCacheMoreActivity;
import com.brirenix.hanju.ui.services.VideoDownloadService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import standin.ApiServer;

/** The offline cache's jobs, through the screens and the download service as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    static ApiServer server;
    static Application app;
    static ServiceController<VideoDownloadService> service;
    static Object answered;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        ConfigManager.refreshConfigIfStale();
        TestServer.await(() -> !Prefs.getString("config_source_template", "").isEmpty());
        network(ConnectivityManager.TYPE_WIFI);
        CacheManager.setAllowMobileNetwork(false);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        TestServer.get();
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Stores a series and its episodes as the detail screen does. */
    static void store(String sid) throws Exception {
        JSON.parseObject(get(server.baseUrl() + "/api/series/detailV3?sid=" + sid), SvrSeriesDetail.class).saveToDB();
    }

    static List<DownloadCacheView> rows(String where, String... args) {
        String[] q = new String[args.length + 1];
        q[0] = where;
        System.arraycopy(args, 0, q, 1, args.length);
        return DataSupport.where(q).order("id").find(DownloadCacheView.class);
    }

    /** Hands every service start the app made to the service, creating it at the first. */
    static void deliver() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(VideoDownloadService.class, i).create().startCommand(0, 1);
            } else {
                service.get().onStartCommand(i, 0, 2);
            }
        }
    }

    static VideoDownloader downloader() throws Exception {
        Field f = VideoDownloadService.class.getDeclaredField("downloader");
        f.setAccessible(true);
        return (VideoDownloader) f.get(null);
    }

    /** Does the web view's part for the running download: asks /tp/resolve what its script would. */
    static void answerLoader() throws Exception {
        Field f = com.brirenix.hanju.tv_library.videosource.VideoSourceTask.class.getDeclaredField("webView");
        f.setAccessible(true);
        TestServer.await(() -> {
            VideoDownloader d = downloader();
            WebView web = d == null || d.loader == null ? null : (WebView) f.get(d.loader);
            return web != null && shadowOf(web).getJavascriptInterface("loader") != null
                    && shadowOf(web).getJavascriptInterface("loader") != answered;
        });
        ShadowWebView web = shadowOf((WebView) f.get(downloader().loader));
        answered = web.getJavascriptInterface("loader");
        ShadowWebView.LoadDataWithBaseURL load = web.getLastLoadDataWithBaseURL();
        Matcher call = Pattern.compile(",(\\d+),\"([^\"]*)\",").matcher(load.data);
        assertTrue(call.find());
        ((VideoSourceLoader) answered).onResult(get(server.baseUrl() + "/tp/resolve?page="
                + URLEncoder.encode(load.baseUrl, "UTF-8") + "&level=" + call.group(1) + "&src=" + call.group(2)));
    }

    static VideoCacheMoreActivity chooser(String sid) throws Exception {
        VideoCacheMoreActivity a = Robolectric.buildActivity(VideoCacheMoreActivity.class,
                new Intent().putExtra("seriesId", sid)).setup().get();
        TestServer.await(() -> ((RecyclerView) a.findViewById(R.id.recyclerview)).getChildCount() > 0);
        return a;
    }

    static View cell(VideoCacheMoreActivity a, int pos) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        return list.getChildAt(pos).findViewById(R.id.item_view);
    }

    @Test
    public void queuedEpisodesDownloadThroughTheService() throws Exception {
        store("hj1002");
        VideoCacheMoreActivity a = chooser("hj1002");
        cell(a, 0).performClick();
        TestServer.await(() -> shadowOf(app).peekNextStartedService() != null);
        deliver();
        assertEquals("hj1002_1", VideoDownloadService.getDownloadingPid());
        answerLoader();
        TestServer.await(() -> rows("pid = ?", "hj1002_1").get(0).getState() == 2);
        assertEquals(PlayItemView.getCacheVideoFilePath("hj1002_1"), PlayItemView.getCacheFilePath("hj1002_1"));
        assertEquals(600 * 1024, new File(PlayItemView.getCacheFilePath("hj1002_1")).length());
    }
}
