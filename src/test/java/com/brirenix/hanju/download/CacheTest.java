/*
 * Drives the offline cache end to end under Robolectric. Series are stored from the server's
 * detail API and episodes are queued through the chooser, the player panel or CacheManager. A
 * VideoDownloadService is built by hand from the intents the app started. answerLoader plays the
 * web view's part by reading the call its page would make and feeding the server's answer to the
 * loader. Static fields hold the app, the service controller and the last answered loader, so
 * tearDown must destroy the service and clear the cache folder.
 */
package com.brirenix.hanju.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.event.VideoCacheItemAddEvent;
import com.brirenix.hanju.event.VideoCacheItemDeleteEvent;
import com.brirenix.hanju.event.VideoDownEvent;
import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.cache.CacheConfig;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.videosource.VideoSourceTask;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;
import com.brirenix.hanju.ui.activity.HanjuDetailActivity;
import com.brirenix.hanju.ui.activity.NetConnectivityTipActivity;
import com.brirenix.hanju.ui.activity.VideoCacheItemActivity;
import com.brirenix.hanju.ui.activity.VideoCacheMoreActivity;
import com.brirenix.hanju.ui.activity.VideoTestActivity;
import com.brirenix.hanju.ui.adapter.CachedSeriesAdapter;
import com.brirenix.hanju.ui.fragments.VideoCacheFragment;
import com.brirenix.hanju.ui.services.VideoDownloadService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** The offline cache's jobs, through the screens and the download service as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest extends BusTest {

    static Application app;
    static ServiceController<VideoDownloadService> service;
    /**
     * The loader interface answered last. answerLoader waits for a different one, so each call
     * answers a fresh load rather than the same one twice.
     */
    static Object answered;

    @Before
    public void setUp() throws Exception {
        // Reset so that the first answerLoader of a test does not skip a loader because the
        // previous test answered it.
        answered = null;
        app = RuntimeEnvironment.getApplication();
        // Each test waits until the config refresh has stored a non-empty config_source_template.
        ConfigManager.refreshConfigIfStale();
        TestServer.await(() -> !Prefs.getString("config_source_template", "").isEmpty());
        // Every test starts on Wi-Fi with mobile downloads disallowed; the mobile-data test
        // changes the network only for itself.
        network(ConnectivityManager.TYPE_WIFI);
        CacheManager.setAllowMobileNetwork(false);
    }

    @After
    public void tearDown() {
        // The controller is static, so a live service must be destroyed here; otherwise the next
        // test's deliver() would hand intents to it instead of building a new one.
        if (service != null) {
            service.destroy();
            service = null;
        }
        // The cache folder is fixed at the first test's files dir: the episodes' files would outlive the test.
        CacheManager.deleteCache(java.util.Arrays.asList(new File(CacheConfig.cacheDir).list()));
        // Called for its side effect of restoring the server address and resetting the bus's
        // main-thread poster.
        TestServer.get();
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected, available one of the given type, with
        // subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Stores a series and its episodes as the detail screen does. */
    static void store(String sid) throws Exception {
        // Parses the detail JSON into SvrSeriesDetail and saves it, so later pid lookups find the
        // series and episode rows.
        JSON.parseObject(get(TestServer.get().baseUrl() + "/api/series/detailV3?sid=" + sid), SvrSeriesDetail.class).saveToDB();
    }

    static List<DownloadCacheView> rows(String where, String... args) {
        // Builds LitePal's where array with the clause first and its arguments after. rows("pid =
        // ?", "hj1002_1") passes {"pid = ?", "hj1002_1"}, and the results are ordered by id.
        String[] q = new String[args.length + 1];
        q[0] = where;
        System.arraycopy(args, 0, q, 1, args.length);
        return DataSupport.where(q).order("id").find(DownloadCacheView.class);
    }

    /** Hands every service start the app made to the service, creating it at the first. */
    static void deliver() {
        // Drains the started intents in order. The first one builds, creates and starts the
        // service with startId 1, and later ones call onStartCommand on that same instance with
        // startId 2.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(VideoDownloadService.class, i).create().startCommand(0, 1);
            } else {
                service.get().onStartCommand(i, 0, 2);
            }
        }
    }

    static VideoDownloader downloader() throws Exception {
        // Reads the service's private static downloader by reflection; it is null before any
        // download and after stopDownloader.
        Field f = VideoDownloadService.class.getDeclaredField("downloader");
        f.setAccessible(true);
        return (VideoDownloader) f.get(null);
    }

    /** Does the web view's part for the running download: asks /tp/resolve what its script would. */
    static void answerLoader() throws Exception {
        answerLoader(null);
    }

    static void answerLoader(String answer) throws Exception {
        Field f = VideoSourceTask.class.getDeclaredField("webView");
        f.setAccessible(true);
        // Re-reads the downloader on each try, since the service may replace it. The wait ends
        // once its loader has a web view with a "loader" JavaScript interface that has not been
        // answered yet.
        TestServer.await(() -> {
            VideoDownloader d = downloader();
            WebView web = d == null || d.loader == null ? null : (WebView) f.get(d.loader);
            return web != null && shadowOf(web).getJavascriptInterface("loader") != null
                    && shadowOf(web).getJavascriptInterface("loader") != answered;
        });
        // The interface is recorded as answered before replying, so the next call waits for a new
        // load.
        ShadowWebView web = shadowOf((WebView) f.get(downloader().loader));
        answered = web.getJavascriptInterface("loader");
        ShadowWebView.LoadDataWithBaseURL load = web.getLastLoadDataWithBaseURL();
        // Takes the first number and quoted string that follow a comma in the loaded page; data
        // containing ,2,"abc", gives level 2 and src abc.
        Matcher call = Pattern.compile(",(\\d+),\"([^\"]*)\",").matcher(load.data);
        // Fails when the page has no such call. A given answer is delivered as is (tests use "[]"
        // for a failed load); otherwise /tp/resolve is asked with the URL-encoded page, the level
        // and the src.
        assertTrue(call.find());
        ((VideoSourceLoader) answered).onResult(answer != null ? answer : get(TestServer.get().baseUrl() + "/tp/resolve?page="
                + URLEncoder.encode(load.baseUrl, "UTF-8") + "&level=" + call.group(1) + "&src=" + call.group(2)));
    }

    /** Opens the chooser from the series' download button. */
    static VideoCacheMoreActivity chooser(String sid) throws Exception {
        // Opens the detail screen, taps download and builds the activity it started. It then waits
        // until the episode grid has children, so cells can be tapped.
        HanjuDetailActivity detail = Robolectric.buildActivity(HanjuDetailActivity.class,
                new Intent().putExtra("seriesId", sid)).setup().get();
        detail.findViewById(R.id.download_rl).performClick();
        VideoCacheMoreActivity a = Robolectric.buildActivity(VideoCacheMoreActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TestServer.await(() -> ((RecyclerView) a.findViewById(R.id.recyclerview)).getChildCount() > 0);
        return a;
    }

    static PlayItemView item(String pid) {
        // get(0) throws when the pid has no row, so the series must have been stored first.
        return DataSupport.where("pid = ?", pid).find(PlayItemView.class).get(0);
    }

    /** A finished episode: its row in state 2 and a file where the download puts it. */
    public static void finished(String pid) throws Exception {
        // Creates the row with the same second argument the other tests use, writes a 2048-byte
        // file at getCacheVideoFilePath, and marks the row in state 2 with that length and path,
        // with no download involved.
        CacheManager.createCache(item(pid), 2);
        File file = new File(PlayItemView.getCacheVideoFilePath(pid));
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[2048]);
        ContentValues done = new ContentValues();
        done.put("state", 2);
        done.put("totalLength", 2048);
        done.put("cachePath", file.getPath());
        DataSupport.updateAll(DownloadCacheView.class, done, "pid = ?", pid);
    }

    /** The image resource an icon shows; 0 when it is hidden. */
    static int icon(View row, int id) {
        ImageView icon = (ImageView) row.findViewById(id);
        // Compares the resource id Robolectric recorded when the drawable was created, so
        // assertions use R.mipmap ids.
        return icon.getVisibility() == View.GONE ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String progress(RecyclerView list, int pos) {
        return text(list.getChildAt(pos), R.id.progress_tv);
    }

    long downEvents(int state) {
        // Counts VideoDownEvents of one state among all events the bus delivered during this test.
        return events.stream().filter(e -> e instanceof VideoDownEvent && ((VideoDownEvent) e).getState() == state).count();
    }

    static void idle(long ms) {
        // Advances the main looper's clock by the given time, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Notification notice() {
        // Reads the first notification the manager holds, so it fails with an index error if
        // nothing has been posted yet.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    static View cell(VideoCacheMoreActivity a, int pos) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // Indexes visible children, so pos counts from the first cell on screen, not by adapter
        // position.
        return list.getChildAt(pos).findViewById(R.id.item_view);
    }

    @Test
    public void theChooserShowsStatesSetsTheLevelAndQueues() throws Exception {
        store("hj1002");
        finished("hj1002_1");
        CacheManager.createCache(item("hj1002_2"), 2);
        // A tap on the cached list while the chooser's loader still waits for the database.
        Connector.getDatabase().beginTransaction();
        try {
            Robolectric.buildActivity(VideoCacheMoreActivity.class, new Intent().putExtra("seriesId", "hj1002"))
                    .setup().get().findViewById(R.id.cache_show_rl).performClick();
        } finally {
            Connector.getDatabase().endTransaction();
        }
        VideoCacheMoreActivity a = chooser("hj1002");
        // Episode 1 is finished, episode 2 is queued and episode 3 has no row. The count shows 1
        // because it counts rows not in state 2, which here is only episode 2.
        assertEquals(R.mipmap.download_cached, icon(cell(a, 0), R.id.state_iv));
        assertEquals(R.mipmap.video_cache_download, icon(cell(a, 1), R.id.state_iv));
        assertEquals(0, icon(cell(a, 2), R.id.state_iv));
        assertEquals("1", text(a, R.id.cache_count_tv));

        a.findViewById(R.id.select_level_rl).performClick();
        // Picks super_tv in the level popup. The level must be chosen before the row is created,
        // so the row takes it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.super_tv).performClick();
        assertEquals("超清", text(a, R.id.level_tv));
        // The tapped cell is rebound to episode 4, as a scroll would, before the cache is made.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder tapped = list.getChildViewHolder(list.getChildAt(2));
        // Holding the database delays the row's creation until after the rebind to position 3. The
        // row must still be made for the tapped episode, hj1002_3, not for episode 4, which the
        // cell now shows.
        Connector.getDatabase().beginTransaction();
        try {
            cell(a, 2).performClick();
            list.getAdapter().onBindViewHolder(tapped, 3);
        } finally {
            Connector.getDatabase().endTransaction();
        }
        TestServer.await(() -> rows("pid = ?", "hj1002_3").size() == 1);
        TestServer.await(() -> "2".equals(text(a, R.id.cache_count_tv)));
        // While bound to position 3, cell 2 shows episode 4, which has no row and so no icon.
        assertEquals(0, icon(cell(a, 2), R.id.state_iv));
        // Binding position 2 again shows the new row's download icon, and the row was stored with
        // level 3.
        list.getAdapter().onBindViewHolder(tapped, 2);
        assertEquals(3, rows("pid = ?", "hj1002_3").get(0).getLevel());
        assertEquals(R.mipmap.video_cache_download, icon(cell(a, 2), R.id.state_iv));
        assertEquals("hj1002", first(VideoCacheItemAddEvent.class).getSeriesId());
        // Queueing an episode also starts the download service.
        assertNotNull(shadowOf(app).getNextStartedService());

        a.findViewById(R.id.cache_all).performClick();
        // All 8 episodes get rows, and the finished one keeps state 2 instead of being queued
        // again, so the count is 8 - 1 = 7.
        TestServer.await(() -> "7".equals(text(a, R.id.cache_count_tv)));
        assertEquals(8, rows("sid = ?", "hj1002").size());
        assertEquals(1, rows("state = ?", "2").size());
    }

    @Test
    public void queuedEpisodesDownloadThroughTheService() throws Exception {
        store("hj1002");
        VideoCacheMoreActivity a = chooser("hj1002");
        cell(a, 0).performClick();
        // The row is made asynchronously, so the test waits for the service intent before
        // delivering it.
        TestServer.await(() -> shadowOf(app).peekNextStartedService() != null);
        deliver();
        assertEquals("hj1002_1", VideoDownloadService.getDownloadingPid());
        answerLoader();
        TestServer.await(() -> rows("pid = ?", "hj1002_1").get(0).getState() == 2);
        // This source is a single file, so it is stored at the video path rather than a playlist
        // path; its size is 600 * 1024 = 614400 bytes.
        assertEquals(PlayItemView.getCacheVideoFilePath("hj1002_1"), PlayItemView.getCacheFilePath("hj1002_1"));
        assertEquals(600 * 1024, new File(PlayItemView.getCacheFilePath("hj1002_1")).length());
        assertEquals(600 * 1024, rows("pid = ?", "hj1002_1").get(0).getCacheLength());
        // State-3 events repeat while one download runs; more than three are expected for this
        // file.
        assertTrue(downEvents(3) > 3);
        // Lets delayed main-looper work run, so the final notification exists before it is read.
        idle(200);
        assertEquals("下载成功", notice().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("首尔咖啡馆 第1集", notice().extras.getString(Notification.EXTRA_TITLE));
        // The queue is now empty, so next() stopped the service itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theSeriesListFollowsPausesResumesAndDeletes() throws Exception {
        store("hj1002");
        CacheManager.createCache(item("hj1002_1"), 2);
        CacheManager.createCache(item("hj1002_2"), 2);
        // deliver() builds the service from CacheManager's intent; episode 1 starts while episode
        // 2 waits.
        CacheManager.startCacheService(app);
        deliver();
        VideoCacheItemActivity a = Robolectric.buildActivity(VideoCacheItemActivity.class,
                new Intent().putExtra("seriesId", "hj1002").putExtra("seriesName", "首尔咖啡馆")).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        TestServer.await(() -> list.getChildCount() == 2);
        assertEquals("正在缓存", progress(list, 0));
        assertEquals("等待缓存", progress(list, 1));
        answerLoader();
        // Once answered, episode 1 shows its size (614400 bytes as 600.0K) and episode 2 becomes
        // the running one.
        TestServer.await(() -> progress(list, 0).equals("大小：600.0K") && progress(list, 1).equals("正在缓存"));

        // Pausing the running episode sets its row to state 4. The start delivered next finds the
        // row no longer waiting, so next() stops the download.
        list.getChildAt(1).findViewById(R.id.video_cache_operate_rl).performClick();
        assertEquals("暂停缓存", progress(list, 1));
        deliver();
        assertEquals(4, rows("pid = ?", "hj1002_2").get(0).getState());
        assertNull(VideoDownloadService.getDownloadingPid());
        // A second tap queues it again, and the delivered start makes it the running episode.
        list.getChildAt(1).findViewById(R.id.video_cache_operate_rl).performClick();
        deliver();
        assertEquals("hj1002_2", VideoDownloadService.getDownloadingPid());

        a.findViewById(R.id.edit_tv).performClick();
        a.findViewById(R.id.select_all_tv).performClick();
        a.findViewById(R.id.delete_tv).performClick();
        // Confirms the delete of every row. idle runs the posted work, and the start delivered
        // afterwards finds nothing waiting, so no download remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_tv).performClick();
        idle(200);
        deliver();
        assertTrue(rows("sid = ?", "hj1002").isEmpty());
        assertNull(PlayItemView.getCacheFilePath("hj1002_1"));
        assertNull(VideoDownloadService.getDownloadingPid());
        // A single delete event covers the whole selection, and the page leaves edit mode.
        assertEquals(1, count(VideoCacheItemDeleteEvent.class));
        assertEquals("编辑", text(a, R.id.edit_tv));

        a.findViewById(R.id.cache_more_ll).performClick();
        assertEquals(VideoCacheMoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCacheTabShowsEachSeriesLiveAndDeletesItsFiles() throws Exception {
        store("hj1002");
        store("hj1003");
        finished("hj1002_1");
        CacheManager.createCache(item("hj1002_2"), 2);
        finished("hj1003_1");
        // A plain activity hosts the fragment through the platform FragmentManager, and commitNow
        // creates its view at once.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoCacheFragment tab = new VideoCacheFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.recyclerview);
        TestServer.await(() -> list.getChildCount() == 2);
        View series = list.getChildAt(0);
        assertEquals("首尔咖啡馆", text(series, R.id.name_tv));
        // hj1002 has 8 episodes and one finished row of 2048 bytes, shown as 2.0K. Its queued
        // episode 2 gives it a state text, while hj1003, with nothing queued, shows none.
        assertEquals("共8集 已缓存1集", text(series, R.id.cache_info_tv));
        assertEquals("2.0K", text(series, R.id.cache_total_tv));
        assertEquals("等待缓存", text(series, R.id.cache_state_tv));
        assertEquals("", text(list.getChildAt(1), R.id.cache_state_tv));
        CacheManager.startCacheService(app);
        deliver();
        answerLoader();
        TestServer.await(() -> text(series, R.id.cache_info_tv).equals("共8集 已缓存2集"));
        // 2048 + 600 * 1024 = 616448 bytes, which is shown as 602.0K.
        assertEquals("602.0K", text(series, R.id.cache_total_tv));

        // A series added and finished while home hides the tab: its row has no view yet.
        TestServer.await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        host.getFragmentManager().beginTransaction().hide(tab).commitNow();
        store("hj1004");
        cell(chooser("hj1004"), 0).performClick();
        // The add event reloads the hidden tab's adapter to three series even though no view is
        // showing.
        TestServer.await(() -> list.getAdapter().getItemCount() == 3 && shadowOf(app).peekNextStartedService() != null);
        deliver();
        answerLoader();
        TestServer.await(() -> rows("pid = ?", "hj1004_1").get(0).getState() == 2);
        idle(100);
        host.getFragmentManager().beginTransaction().show(tab).commitNow();
        TestServer.await(() -> list.getChildCount() == 3);
        // After the tab is shown again, each series must have its own view holder, including the
        // row added while hidden.
        Field held = CachedSeriesAdapter.class.getDeclaredField("viewHolders");
        held.setAccessible(true);
        assertEquals(3, ((List<?>) held.get(list.getAdapter())).size());
        // hj1004 has 16 episodes with one cached and nothing waiting, so its state text is empty.
        assertEquals("共16集 已缓存1集", text(list.getChildAt(2), R.id.cache_info_tv));
        assertEquals("", text(list.getChildAt(2), R.id.cache_state_tv));

        host.findViewById(R.id.edit_tv).performClick();
        host.findViewById(R.id.select_all_tv).performClick();
        host.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_tv).performClick();
        idle(200);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(rows("state = ?", "2").isEmpty());
        for (String pid : new String[] {"hj1002_1", "hj1002_2", "hj1003_1", "hj1004_1"}) {
            assertNull(PlayItemView.getCacheFilePath(pid));
        }
        assertEquals(View.VISIBLE, host.findViewById(R.id.no_series_iv).getVisibility());
    }

    @Test
    public void aFinishedEpisodePlaysFromItsFile() throws Exception {
        store("hj1002");
        finished("hj1002_3");
        // Cleared so the later check sees only the requests made during playback.
        TestServer.get().clearRequests();
        SvrVideoSource[] answer = new SvrVideoSource[1];
        VideoSourceManager.getInstance().loadSource("hj1002", 3, new VideoSourceManager.SourceCallback() {
            public void onSourceLoaded(SvrVideoSource source, Bundle extra) {
                answer[0] = source;
            }

            public void onSourceError(Bundle extra) {
            }
        });
        // answer[0] is read right after the call, so loadSource must answer a finished episode
        // before it returns; the source has mode 0.
        assertEquals(0, answer[0].getMode());

        VideoCacheItemActivity list = Robolectric.buildActivity(VideoCacheItemActivity.class,
                new Intent().putExtra("seriesId", "hj1002")).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        TestServer.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.video_cache_operate_rl).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(3, play.getIntExtra("seriesNo", 0));
        ActivityController<VideoTestActivity> player = Robolectric.buildActivity(VideoTestActivity.class, play).setup();
        idle(100);
        TextureView texture = (TextureView) player.get().findViewById(R.id.small_video_layout_texture_view);
        // Playback waits for a surface, and Robolectric makes none, so the listener is called with
        // a new 1280x720 texture.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // After a successful play of hj1002_3 is reported, no source, resolve or media request may
        // appear, because the file plays locally.
        TestServer.await(() -> TestServer.get().stats().stream().anyMatch(s -> s.contains("pid=hj1002_3") && s.contains("success=1")));
        assertTrue(TestServer.get().requests().stream().noneMatch(r -> r.contains("itemRef") || r.contains("/tp/") || r.contains("/media/")));
        player.pause().stop().destroy();
    }

    @Test
    public void onMobileDataTheDownloadAsksFirst() throws Exception {
        store("hj1002");
        network(ConnectivityManager.TYPE_MOBILE);
        CacheManager.createCache(item("hj1002_1"), 2);
        CacheManager.startCacheService(app);
        deliver();
        // With mobile data disallowed nothing downloads; next() opened the tip activity instead.
        assertNull(VideoDownloadService.getDownloadingPid());
        NetConnectivityTipActivity tip = Robolectric.buildActivity(NetConnectivityTipActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("停止下载", text(tip, R.id.dialog_sure_tv));
        // The tip's sure button sends a command that, once delivered, stops the service.
        tip.findViewById(R.id.dialog_sure_tv).performClick();
        deliver();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;

        // Second round: after the cancel button finishes the tip, the delivered start downloads,
        // so this answer lets next() pass the network check.
        CacheManager.startCacheService(app);
        deliver();
        tip = Robolectric.buildActivity(NetConnectivityTipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("继续下载", text(tip, R.id.dialog_cancel_tv));
        tip.findViewById(R.id.dialog_cancel_tv).performClick();
        assertTrue(tip.isFinishing());
        deliver();
        assertEquals("hj1002_1", VideoDownloadService.getDownloadingPid());
    }

    @Test
    public void thePlayersPanelShowsAndQueues() throws Exception {
        store("hj1002");
        finished("hj1002_1");
        ActivityController<VideoTestActivity> c = Robolectric.buildActivity(VideoTestActivity.class,
                new Intent().putExtra("sid", "hj1002").putExtra("seriesNo", 2)).setup();
        c.get().findViewById(R.id.small_video_layout_download_rl).performClick();
        RecyclerView grid = (RecyclerView) c.get().findViewById(R.id.video_download_recycler_view);
        // Eight cells, one per episode of hj1002, with one item decoration on the grid.
        TestServer.await(() -> grid.getChildCount() == 8);
        assertEquals(1, grid.getItemDecorationCount());
        assertEquals(R.mipmap.download_cached, icon(grid.getChildAt(0), R.id.video_download_hint_iv));
        assertEquals(0, icon(grid.getChildAt(1), R.id.video_download_hint_iv));
        grid.getChildAt(1).findViewById(R.id.video_download_number_tv).performClick();
        idle(100);
        // After the tap and idle, episode 2 shows the caching icon, its row is in state 1, and a
        // service start was issued.
        assertEquals(R.mipmap.download_caching, icon(grid.getChildAt(1), R.id.video_download_hint_iv));
        assertEquals(1, rows("pid = ? and state = ?", "hj1002_2", "1").size());
        assertNotNull(shadowOf(app).getNextStartedService());
        c.get().findViewById(R.id.video_download_all_btn).performClick();
        assertEquals(8, rows("sid = ?", "hj1002").size());
        assertNotNull(shadowOf(app).getNextStartedService());
        c.pause().stop().destroy();
    }

    // The rules the jobs rest on.

    @Test
    public void theQueueGoesInOrderAndAPlaylistIsFetchedWithItsSegments() throws Exception {
        store("hj1002");
        // Episode 2 is queued before episode 1, so ordering by id downloads it first, whatever the
        // episode numbers.
        CacheManager.createCache(item("hj1002_2"), 1);
        CacheManager.createCache(item("hj1002_1"), 2);
        CacheManager.startCacheService(app);
        deliver();
        assertEquals("hj1002_2", VideoDownloadService.getDownloadingPid());
        answerLoader();
        TestServer.await(() -> "hj1002_1".equals(VideoDownloadService.getDownloadingPid()));
        String playlist = PlayItemView.getCacheFilePath("hj1002_2");
        // This source is a playlist: the cache path is the m3u8 file, which lists four segments of
        // 150400 bytes each, so the row's total is 4 * 150400 = 601600.
        assertEquals(PlayItemView.getCacheM3u8FilePath("hj1002_2"), playlist);
        List<String> segments = java.nio.file.Files.readAllLines(new File(playlist).toPath());
        segments.removeIf(line -> line.startsWith("#"));
        assertEquals(4, segments.size());
        for (String segment : segments) {
            assertEquals(150400, new File(segment).length());
        }
        assertEquals(4 * 150400, rows("pid = ?", "hj1002_2").get(0).getTotalLength());
        answerLoader();
        TestServer.await(() -> rows("state = ?", "2").size() == 2);
    }

    @Test
    public void aDownloadFailsAfterThreeAttemptsAndTheNextStarts() throws Exception {
        store("hj1002");
        CacheManager.createCache(item("hj1002_1"), 2);
        CacheManager.createCache(item("hj1002_2"), 2);
        TestServer.get().clearRequests();
        CacheManager.startCacheService(app);
        deliver();
        // Three "[]" answers fail the same episode three times. Each retry uses a new loader, and
        // the first loader's web view ends up cleared.
        answerLoader("[]");
        VideoSourceTask first = downloader().loader;
        answerLoader("[]");
        answerLoader("[]");
        Field web = VideoSourceTask.class.getDeclaredField("webView");
        web.setAccessible(true);
        assertNull(web.get(first));
        TestServer.await(() -> "hj1002_2".equals(VideoDownloadService.getDownloadingPid()));
        // Episode 1's row ends in state 3 after exactly three itemRefV3 requests and one
        // VideoDownEvent of state 1, and the queue moves on to episode 2.
        assertEquals(3, rows("pid = ?", "hj1002_1").get(0).getState());
        assertEquals(3, TestServer.get().requests().stream().filter(r -> r.contains("itemRefV3?pid=hj1002_1")).count());
        assertEquals(1, downEvents(1));
        idle(200);
        assertEquals("下载失败", notice().extras.getString(Notification.EXTRA_TEXT));
    }
}
