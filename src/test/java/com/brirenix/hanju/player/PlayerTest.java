/*
 * Runs the player's main jobs end to end under Robolectric: launching from VideoSourceManager,
 * opening VideoTestActivity, resolving a source, playing, saving and resuming a position, falling
 * back to other sources, and counting watch time. The static helpers (store, open, answerLoader,
 * leave, idle) are shared with PlayerRulesTest and must be called in a fixed order. The series is
 * stored first, then the screen is opened and handed a surface. Next, answerLoader stands in for
 * each script run the web view makes, and finally leave pauses, stops and destroys the screen.
 * Results are read from the test server's stats and request logs, from the database, and from the
 * screen's views.
 */
package com.brirenix.hanju.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.media.SmallVideoView;
import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.playback.VideoLauncher;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.media.VideoBridge;
import com.brirenix.hanju.tv_library.media.watch.WatchTracker;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;
import com.brirenix.hanju.ui.activity.VideoTestActivity;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ApiServer;

/** The player's jobs, from VideoSourceManager or VideoTestActivity as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Static so the static helpers can reach it; setUp reassigns it and clears its request log
     * before every test.
     */
    static ApiServer server = TestServer.get();
    /**
     * The loader object most recently answered. It is kept across calls and tests so the next
     * answerLoader waits for a fresh loader instead of answering the same one twice.
     */
    private static Object answered;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        server.clearRequests();
        loadScripts();
    }

    /** Fetches the config, which names the source scripts. */
    static void loadScripts() throws Exception {
        // Source scripts are named by the config, so every test that loads a source waits until
        // the config_source_template preference is filled.
        ConfigManager.refreshConfigIfStale();
        TestServer.await(() -> !Prefs.getString("config_source_template", "").isEmpty());
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Stores a series and its episodes as the detail screen does. */
    static void store(String sid) throws Exception {
        // Fetches the series detail from the test server and saves it the same way the detail
        // screen would, so the player finds its episodes and sources in the database.
        JSON.parseObject(get(server.baseUrl() + "/api/series/detailV3?sid=" + sid), SvrSeriesDetail.class).saveToDB();
    }

    static void idle(long ms) {
        // Robolectric's main looper is paused, so time moves only here; tasks posted with delays
        // up to ms run in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void awaitStat(String part) throws Exception {
        TestServer.await(() -> server.stats().stream().anyMatch(s -> s.contains(part)));
    }

    public static ActivityController<VideoTestActivity> open(Intent intent) {
        ActivityController<VideoTestActivity> c = Robolectric.buildActivity(VideoTestActivity.class, intent).setup();
        // Lets the screen's first posted work run before the surface arrives, as it would on a
        // device.
        idle(100);
        surface(c.get(), true);
        return c;
    }

    /** The platform hands the texture view a surface, or destroys it. */
    static void surface(Activity player, boolean available) {
        TextureView texture = (TextureView) player.findViewById(R.id.small_video_layout_texture_view);
        if (available) {
            // A texture is set on the view first, because the listener is handed the view's own
            // texture.
            texture.setSurfaceTexture(new SurfaceTexture(0));
            // Reports a 1280 by 720 surface to the listener the player registered, which is when
            // it can start rendering.
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 1280, 720);
        } else {
            texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        }
    }

    static ActivityController<VideoTestActivity> open(String sid, int seriesNo) {
        return open(new Intent().putExtra("sid", sid).putExtra("seriesNo", seriesNo));
    }

    /** Leaves the screen: stopped, its surface destroyed by the platform, destroyed. */
    public static void leave(ActivityController<VideoTestActivity> c) {
        // The screen is paused and stopped before its surface goes away, and destroyed after, in
        // the same order the platform uses.
        c.pause().stop();
        surface(c.get(), false);
        idle(100);
        c.destroy();
        idle(100);
    }

    /**
     * Does the web view's part: waits for the next source script, asks /tp/resolve what the script
     * would (the page, the level and the site it was given) and hands its answer to the loader.
     */
    public static void answerLoader(Activity player) throws Exception {
        SmallVideoView view = (SmallVideoView) player.findViewById(R.id.my_small_video_view);
        ShadowWebView web = shadowOf(view.getWebView());
        // Waits for a loader object that differs from the last one answered, so each call serves
        // exactly one script run.
        TestServer.await(() -> web.getJavascriptInterface("loader") != null && web.getJavascriptInterface("loader") != answered);
        answered = web.getJavascriptInterface("loader");
        ShadowWebView.LoadDataWithBaseURL load = web.getLastLoadDataWithBaseURL();
        // Takes the first number followed by a quoted string in the script's call; for example
        // ",2,\"youku\"," gives level 2 and site youku.
        Matcher call = Pattern.compile(",(\\d+),\"([^\"]*)\",").matcher(load.data);
        assertTrue(call.find());
        ((VideoSourceLoader) answered).onResult(get(server.baseUrl() + "/tp/resolve?page="
                + URLEncoder.encode(load.baseUrl, "UTF-8") + "&level=" + call.group(1) + "&src=" + call.group(2)));
    }

    static VideoBridge bridge(Activity player) {
        // The player control is expected to be a VideoBridge; the cast fails otherwise.
        return (VideoBridge) ((SmallVideoView) player.findViewById(R.id.my_small_video_view)).playerControl;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anEpisodeOfModeZeroPlaysInThePlayer() throws Exception {
        store("hj1002");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSourceManager.SourceCallback launch = new VideoSourceManager.SourceCallback() {
            public void onSourceLoaded(SvrVideoSource source, Bundle extra) {
                VideoLauncher.launchVideo(home, source, extra);
            }

            public void onSourceError(Bundle extra) {
            }
        };
        // Asks for episode 3; the callback launches whatever screen the source mode calls for,
        // here the player.
        VideoSourceManager.getInstance().loadSource("hj1002", 3, launch);
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoTestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("seriesNo", 0));

        ActivityController<VideoTestActivity> c = open(intent);
        Activity player = c.get();
        View loading = player.findViewById(R.id.small_video_layout_loading_rl);
        // The loading layer stays up until a source has been resolved.
        assertEquals(View.VISIBLE, loading.getVisibility());
        answerLoader(player);
        awaitStat("pid=hj1002_3&src=youku&level=2&success=1");
        // Playback really fetched the media file for episode 3 at level 2.
        assertTrue(server.requests().contains("/media/hj1002_3_2.mp4"));
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals("首尔咖啡馆第3集", text(player, R.id.small_video_layout_title_tv));

        // A series detail of type 3 builds the player anew; the one before stops.
        VideoBridge before = bridge(player);
        SvrSeriesDetail detail = new SvrSeriesDetail();
        detail.setType(3);
        detail.setSeries(DataSupport.where("sid = ?", "hj1002").find(SeriesView.class).get(0));
        EventBus.getDefault().post(detail);
        assertFalse(before.isPlaying());
        // Cleared so the second resolve's stats are awaited on a fresh log.
        server.clearRequests();
        answerLoader(player);
        awaitStat("pid=hj1002_3&src=youku&level=2&success=1");
        leave(c);
    }

    @Test
    public void leavingSavesThePositionAndTheEpisodeResumesThere() throws Exception {
        store("hj1004");
        ActivityController<VideoTestActivity> first = open("hj1004", 2);
        answerLoader(first.get());
        awaitStat("pid=hj1004_2&src=youku&level=2&success=1");
        // Five seconds of playback, so the saved position must be above 4000.
        idle(5000);
        int position = bridge(first.get()).getCurrentPosition();
        assertTrue(position > 4000);
        leave(first);
        PlayHistoryView saved = DataSupport.where("sid = ? and seriesItemId = ?", "hj1004", "2")
                .find(PlayHistoryView.class).get(0);
        // Leaving saves exactly the position the player held, and marks the series as followed.
        assertEquals(position, saved.getLastPlayTime());
        assertEquals(1, saved.getPursuit());

        server.clearRequests();
        ActivityController<VideoTestActivity> again = open("hj1004", 2);
        answerLoader(again.get());
        awaitStat("pid=hj1004_2&src=youku&level=2&success=1");
        // The new screen starts at or beyond the saved point rather than from zero.
        assertTrue(bridge(again.get()).getCurrentPosition() >= position);
        leave(again);
    }

    @Test
    public void aFailingSourceGivesWayToTheNextAndNoneLeftShowsTheError() throws Exception {
        store("hj1005");
        ActivityController<VideoTestActivity> c = open("hj1005", 2);
        answerLoader(c.get());
        // The first source, youku, fails with success=0, and the player moves on to qq without
        // user action.
        awaitStat("pid=hj1005_2&src=youku&level=2&success=0");
        answerLoader(c.get());
        awaitStat("pid=hj1005_2&src=qq&level=2&success=1");
        // The qq source points to a missing stream; it is still reported as success=1, and its
        // media URL is requested.
        assertTrue(server.requests().contains("/media/missing_hj1005_2_2.m3u8"));
        leave(c);

        // The script never answers, and the series has no other source.
        store("hj1007");
        ActivityController<VideoTestActivity> c7 = open("hj1007", 1);
        Activity none = c7.get();
        ShadowWebView web = shadowOf(((SmallVideoView) none.findViewById(R.id.my_small_video_view)).getWebView());
        TestServer.await(() -> web.getJavascriptInterface("loader") != null);
        // Waits past the script's 30-second timeout so the failure is reported.
        idle(30000);
        awaitStat("pid=hj1007_1&src=qq&level=2&success=0");
        assertEquals(View.VISIBLE, none.findViewById(R.id.small_video_layout_error_rl).getVisibility());
        // With no sources left, the error layer shows code 10003 and offers a reload.
        assertEquals("播放失败，错误码：10003", text(none, R.id.small_video_layout_error_info_tv));
        assertEquals("重新加载", text(none, R.id.small_video_layout_replay_tv));
        leave(c7);
    }

    @Test
    public void aPlayIsReportedAndItsWatchTimeCounted() throws Exception {
        store("hj1006");
        WatchTracker.applyIntegrityConfig("200|5|1|3"); // a session counts from one minute
        ActivityController<VideoTestActivity> c = open("hj1006", 1);
        answerLoader(c.get());
        awaitStat("sid=hj1006&pid=hj1006_1&src=youku&level=2&success=1");
        // Ninety seconds of playback, more than the one minute the config asks of a session.
        idle(90 * 1000);
        leave(c);
        assertTrue(WatchTracker.getTotalWatchTime() >= 60);
        assertEquals(1, WatchTracker.getWatchedVideoCount());
        // The watched pid is stored with the episode's pid at its start.
        assertTrue(Prefs.getString("watched_video_pid", "").startsWith("hj1006_1"));
    }
}
