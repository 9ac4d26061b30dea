/*
 * Drives the home activity under Robolectric against the shared test server that BusTest exposes
 * as server. It checks that the tabs switch pages, that the server config hides or shows the cache
 * tab and search box, what the back key and a type-1 intent do, and how the update dialog behaves.
 * Each test builds the screen with home() and stores the activity in the home field, which shown()
 * and tab() read, so home must be set before either helper is called. tearDown clears the
 * play-on-page flag and closes every screen so that one test's config does not leak into the next.
 */
package com.brirenix.hanju.ui.activity;

import static com.brirenix.hanju.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirenix.hanju.BusTest;
import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.Update.bean.ApkUpdateResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BusTest {

    /**
     * Set by each test from its own controller before any helper reads it.
     */
    private HanjuHomeActivity home;

    @After
    public void tearDown() {
        server.setPlayOnPage(false);
        closeAll();
    }

    /**
     * True only when the fragment in that container is not hidden and its view is really on
     * screen. f is not null-checked, so a container with no fragment throws rather than returning
     * false.
     */
    private boolean shown(int fragment) {
        Fragment f = home.getFragmentManager().findFragmentById(fragment);
        return !f.isHidden() && f.getView().isShown();
    }

    /** The tab's text colour and icon. */
    private String tab(int text, int icon) {
        // Builds "<hex text colour> <icon resource entry name>", for example "ffff5a5f
        // home_recommend_select" for the selected recommend tab. The icon name is taken from the
        // resource id that Robolectric recorded when the drawable was created, so the check also
        // pins which icon variant is showing.
        return Integer.toHexString(((TextView) home.findViewById(text)).getCurrentTextColor()) + " "
                + home.getResources().getResourceEntryName(shadowOf(((ImageView) home.findViewById(icon)).getDrawable()).getCreatedFromResId());
    }

    /** An hour later the app asks for its config again. */
    private void configAgain(ActivityController<?> controller, boolean playOnPage) {
        server.setPlayOnPage(playOnPage);
        // Zeroing the stored time of the last successful config request makes the config look
        // stale, so the resume below fetches it again instead of waiting an hour.
        Prefs.putLong("last_request_config_success_time", 0L);
        // The pause and resume cycle is what triggers the config check.
        controller.pause().resume();
    }

    @Test
    public void tabsSwitchPagesAndTheCacheTabFollowsTheServerConfig() throws Exception {
        ActivityController<HanjuHomeActivity> controller = home();
        home = controller.get();
        assertTrue(shown(R.id.recommend_fragment));
        assertEquals("ffff5a5f home_recommend_select", tab(R.id.recommend_tv, R.id.recommend_iv));
        assertEquals(View.GONE, home.findViewById(R.id.search_ll).getVisibility());
        tap(home.findViewById(R.id.history_ll));
        assertTrue(shown(R.id.history_fragment) && !shown(R.id.recommend_fragment));
        assertEquals("ffff5a5f home_history_select", tab(R.id.history_tv, R.id.history_iv));
        assertEquals("ffafafaf home_recomment_unselect", tab(R.id.recommend_tv, R.id.recommend_iv));
        tap(home.findViewById(R.id.cache_ll));
        assertTrue(shown(R.id.cache_fragment) && !shown(R.id.history_fragment));
        tap(home.findViewById(R.id.recommend_ll));
        assertTrue(shown(R.id.recommend_fragment) && !shown(R.id.cache_fragment));

        // The views are captured once, before the config changes, so both awaits poll the same
        // view instances.
        View cacheTab = home.findViewById(R.id.cache_ll), search = home.findViewById(R.id.search_container);
        configAgain(controller, true);
        // With play-on-page on, both the cache tab and the search container go to GONE; the next
        // call turns it off and both come back.
        TestServer.await(() -> cacheTab.getVisibility() == View.GONE && search.getVisibility() == View.GONE);
        configAgain(controller, false);
        TestServer.await(() -> cacheTab.getVisibility() == View.VISIBLE && search.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backMovesTheAppBehindAndAnIntentOfType1OpensTheSeries() throws Exception {
        ActivityController<HanjuHomeActivity> controller = home();
        home = controller.get();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back moves the task behind instead of finishing the activity.
        assertTrue(shadowOf(home).isTaskMovedToBack() && !home.isFinishing());

        // newIntent hands the extras to the running activity. With type 1 and a sid it starts the
        // detail screen, which receives the sid as seriesId.
        controller.newIntent(new Intent(home, HanjuHomeActivity.class).putExtra("type", 1).putExtra("sid", "hj1003"));
        Intent detail = next();
        assertEquals(HanjuDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hj1003", detail.getStringExtra("seriesId"));
    }

    private static View updateDialog() throws Exception {
        // The update check answers asynchronously, so this waits until a dialog exists and is
        // showing, then checks that it shows the 1.1 version line and its note.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(dialog, "新版本更新(1.1)").isShown() && find(dialog, "修复部分剧集无法播放的问题").isShown());
        return dialog;
    }

    @Test
    public void aNewerVersionIsOfferedAtOnceOrOnTheNextResumeAndUpdateInstallsIt() throws Exception {
        server.clearRequests();
        ActivityController<HanjuHomeActivity> controller = home();
        tap(find(updateDialog(), "以后再说"));
        // The update check sends version=1 and a channel parameter.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/api/common/aver?version=1&channel=")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the answer to the next check comes while the app is in the background
        Dialog first = ShadowDialog.getLatestDialog();
        // Resuming triggers a second check, and the pause straight after makes its answer arrive
        // while the app is in the background.
        controller.pause().resume().pause();
        // Two ApkUpdateResult events on the bus means both the first answer and the background one
        // have arrived.
        TestServer.await(() -> count(ApkUpdateResult.class) == 2);
        run(100);
        // After 100 ms of main-looper time the latest dialog is still the first one, so nothing
        // was shown while paused.
        assertSame(first, ShadowDialog.getLatestDialog());
        // Resuming shows the update that was held back.
        controller.resume();
        tap(find(updateDialog(), "立即更新"));
        // awaitNext blocks until the install intent is started. That happens only after the apk
        // has been fetched from the server, which the last assertion checks.
        Intent install = awaitNext();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(server.requests().contains("/files/hanju-2.apk"));
    }
}
