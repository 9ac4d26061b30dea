/*
 * Checks the player's rules by driving VideoParser, PlaylistDataProvider and VideoSourceManager
 * directly, without opening the player screen. Each test stores a series from the test server
 * through PlayerTest.store. It then builds a parser whose callback records any failure code in
 * failedWith, and advances the main looper with PlayerTest.idle so that script timeouts fire. The
 * source-order tests read the server's stats log to see which sites were tried, in what order, and
 * with what result. The launcher test runs loadSource with a callback that passes the source to
 * VideoLauncher, then inspects the intent the home activity started or the toast shown instead.
 */
package com.brirenix.hanju.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.media.PlaylistDataProvider;
import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.playback.VideoLauncher;
import com.brirenix.hanju.tv_library.media.VideoParser;
import com.brirenix.hanju.tv_library.webview.BaoyunWebView;
import com.brirenix.hanju.ui.activity.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.ApiServer;

/** The rules the player's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Set anew in setUp, with its request log cleared, so each test's assertions see only the
     * requests that test caused.
     */
    private ApiServer server;
    /**
     * The last code given to onParseFailed. JUnit builds a fresh instance per test, so it starts
     * at 0, and 0 means no failure has been reported yet, which the tests wait on.
     */
    private int failedWith;

    @Before
    public void setUp() {
        server = TestServer.get();
        server.clearRequests();
    }

    /**
     * With no web view, the weak reference holds null, which is enough for tests that only save
     * positions or read the store.
     */
    private VideoParser parser(String sid, int position) {
        return parser(sid, position, null);
    }

    /**
     * The parser reaches the web view only through a WeakReference, so the caller keeps its own
     * reference to web for as long as loading runs.
     */
    private VideoParser parser(String sid, int position, BaoyunWebView web) {
        return new VideoParser(sid, position, new WeakReference<>(web), new PlaylistDataProvider(),
                new VideoParser.ParseCallback() {
                    public void onParseFailed(int code, Bundle data) {
                        failedWith = code;
                    }

                    public void onParsed(boolean cached) {
                    }
                });
    }

    /**
     * Reads the first play-history row of the series and throws if the series has none yet.
     */
    private int pursuit(String sid) {
        return DataSupport.where("sid = ?", sid).find(PlayHistoryView.class).get(0).getPursuit();
    }

    @Test
    public void theSavedPositionIsTheResumePointAndFollowingStartsAt300() throws Exception {
        PlayerTest.store("hj1003");
        VideoParser parser = parser("hj1003", 1);
        PlaylistDataProvider store = (PlaylistDataProvider) parser.getDataSource();
        // Before any save, the episode at position 1 reports -1, meaning no resume point.
        assertEquals(-1, store.getLastPlayTime("hj1003", 1));

        // 299 is stored as the resume point but does not yet count as following; 300 is the first
        // value that sets pursuit to 1.
        parser.savePlayPosition(299, 40);
        assertEquals(299, store.getLastPlayTime("hj1003", 1));
        assertEquals(0, pursuit("hj1003"));
        parser.savePlayPosition(300, 40);
        assertEquals(1, pursuit("hj1003"));
        // A later, smaller position still overwrites the resume point, while pursuit stays at 1
        // and is never cleared by a save.
        parser.savePlayPosition(120, 0);
        assertEquals(120, store.getLastPlayTime("hj1003", 1));
        assertEquals(1, pursuit("hj1003"));
        // Saves touch only the parser's own position, so position 0 still has no resume point.
        assertEquals(-1, store.getLastPlayTime("hj1003", 0));
    }

    @Test
    public void aSourceWithNoLevelsOffersNoneAndKeepsTheLevelAsked() {
        PlayItemView item = new PlayItemView();
        item.setPid("hj1099_1");
        item.setSid("hj1099");
        // An empty levels array is the case under test: the source exists but offers no quality
        // levels.
        item.setSources("[{\"src\":\"youku\",\"page\":\"p\",\"levels\":[]}]");
        item.save();
        PlaylistDataProvider store = new PlaylistDataProvider();
        store.loadSeries("hj1099");
        // Asking for level 2 of source 0, episode 0 yields three false flags (new boolean[3]), so
        // no level is offered, yet the requested level 2 is kept as current.
        assertTrue(Arrays.equals(new boolean[3], store.getLevelFlags(0, 0, 2)));
        assertEquals(2, store.getCurrentLevel());
    }

    @Test
    public void sourcesAreTriedInTheirOrderThenTheParseFails() throws Exception {
        PlayerTest.store("hj1010");
        PlayerTest.loadScripts();
        BaoyunWebView web = new BaoyunWebView(RuntimeEnvironment.getApplication());
        // Position 2 makes the parser ask for pid hj1010_3, as the request check below shows, so
        // positions count from zero.
        parser("hj1010", 2, web).load(false);
        // Each site's script gets 30 s; the next site is tried after the failure was reported.
        TestServer.await(() -> shadowOf(web).getJavascriptInterface("loader") != null);
        // Advancing 30 s passes the first script's timeout; only then is the failure reported to
        // the stats endpoint, and the second site is loaded.
        PlayerTest.idle(30000);
        TestServer.await(() -> server.stats().size() == 1);
        PlayerTest.idle(30000);
        // Both stats arriving together with a nonzero failedWith shows the parse gave up only
        // after every source had been tried.
        TestServer.await(() -> failedWith != 0 && server.stats().size() == 2);
        assertEquals(10003, failedWith);
        // Reduces each stats line to its src and success values; for example, a line with src=qq
        // and success=0 becomes "qq 0".
        List<String> sites = server.stats().stream().map(s -> s.replaceAll(".*src=(\\w+).*success=(\\d).*", "$1 $2"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("qq 0", "youku 0"), sites);
        assertTrue(server.requests().contains("/api/series/itemRefV3?pid=hj1010_3"));
    }

    @Test
    public void aBaiduSourceReachedAfterAFailedOneIsReloadedTwiceBeforeTheParseFails() throws Exception {
        PlayerTest.store("hj1016"); // sources qq, then baiduyun
        PlayerTest.loadScripts();
        BaoyunWebView web = new BaoyunWebView(RuntimeEnvironment.getApplication());
        parser("hj1016", 0, web).load(false);
        // A one-element array lets the lambda read the loader seen in the previous round, since a
        // lambda can only capture effectively final locals.
        Object[] loader = {null};
        for (int i = 1; i <= 4; i++) {
            // An effectively final copy of the loop counter, for the lambda below.
            int stats = i;
            // A new loader object means a new script load has begun: first for qq, then once for
            // baiduyun and twice more as reloads.
            TestServer.await(() -> shadowOf(web).getJavascriptInterface("loader") != loader[0]);
            loader[0] = shadowOf(web).getJavascriptInterface("loader");
            PlayerTest.idle(30000); // the script never answers
            TestServer.await(() -> server.stats().size() == stats);
        }
        TestServer.await(() -> failedWith != 0);
        assertEquals(10003, failedWith);
        // Only the first two attempts are checked for their site; the four stats in total show the
        // reload count.
        assertTrue(server.stats().get(0).contains("src=qq&") && server.stats().get(1).contains("src=baiduyun&"));
    }

    /**
     * Returns the intent the activity started, or null when the source manager showed a toast
     * instead.
     */
    private Intent launch(Activity from, String sid, int serialNo) throws Exception {
        VideoSourceManager.SourceCallback callback = new VideoSourceManager.SourceCallback() {
            public void onSourceLoaded(SvrVideoSource source, Bundle extra) {
                VideoLauncher.launchVideo(from, source, extra);
            }

            public void onSourceError(Bundle extra) {
            }
        };
        VideoSourceManager.getInstance().loadSource(sid, serialNo, callback);
        // Waits for either outcome, because a refused episode starts nothing and only raises a
        // toast.
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void theLauncherOpensTheBrowserModesAndShowsARefusal() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerTest.store("hj1012");
        // Episode 2 of hj1012 opens in the in-app BrowserActivity, which loads the episode page
        // from the test server and shows the series title.
        Intent page = launch(home, "hj1012", 2);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("网页", page.getStringExtra("src"));
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/page/hj1012_2", shadowOf(web).getLastLoadedUrl());
        assertEquals("午夜电台", PlayerTest.text(browser, R.id.title_tv));

        // Registers an app that answers browsable http VIEW intents, so the launcher has an
        // outside browser to hand hj1013 to.
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "org.example.browser.Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse("http://")), browserApp);
        PlayerTest.store("hj1013");
        Intent outside = launch(home, "hj1013", 4);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(server.baseUrl() + "/page/hj1013_4", outside.getDataString());
        // The intent names the registered app's activity directly rather than leaving the system
        // to pick one.
        assertEquals("org.example.browser.Main", outside.getComponent().getClassName());

        // An episode stored before its series was taken down.
        PlayItemView gone = new PlayItemView();
        gone.setPid("hj1014_1");
        gone.setSid("hj1014");
        gone.setSerialNo(1);
        // Only the episode row is saved, with no series row for hj1014.
        gone.save();
        // No screen starts for it; only the refusal toast appears.
        assertEquals(null, launch(home, "hj1014", 1));
        assertEquals("应版权方要求，本剧暂时下架", ShadowToast.getTextOfLatestToast());
    }
}
