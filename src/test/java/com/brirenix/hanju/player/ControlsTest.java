/*
 * Exercises the player screen's controls as a user would, through touches, clicks and broadcasts
 * on a landscape screen, and checks the text, visibility, audio and window state that follow.
 * Helpers open an episode and wait for its success stat, send raw touch events, slide seek bars to
 * a fraction of their track, find the last dialog this screen showed and switch the active network
 * type. Each test stores its series first, then plays and acts, and closes the screen with leave
 * so that it hears no later events.
 */
package com.brirenix.hanju.player;

import static com.brirenix.hanju.player.PlayerTest.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.download.CacheTest;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.ui.activity.VideoTestActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The player's controls, each from the view a user touches, on a landscape screen as the manifest fixes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ControlsTest {

    /**
     * These hold the current screen's controller, activity and video view; play and the tests
     * assign them again whenever a new episode is opened.
     */
    private ActivityController<VideoTestActivity> c;
    private Activity a;
    private View screen;

    @Before
    public void setUp() throws Exception {
        // server is PlayerTest's static field, reached through the static import; its log is
        // cleared so that stats from earlier tests cannot satisfy a wait.
        server = TestServer.get();
        server.clearRequests();
        loadScripts();
    }

    /** Opens the episode, answers its script and waits until it plays. */
    void play(String sid, int seriesNo) throws Exception {
        c = open(sid, seriesNo);
        a = c.get();
        screen = a.findViewById(R.id.my_small_video_view);
        answerLoader(a);
        played(sid + "_" + seriesNo);
    }

    static void played(String pid) throws Exception {
        // The & after the pid keeps hj1004_2 from matching a longer pid such as hj1004_20; the
        // short idle then lets the main looper handle the start.
        TestServer.await(() -> server.stats().stream().anyMatch(s -> s.contains("pid=" + pid + "&") && s.contains("success=1")));
        idle(100);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent goes through the view's touch listener and its children, as a real
        // touch would; the down time and the event time are both now.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The 400 ms idle after the tap keeps it apart from the next one; the double tap in the first
     * test leaves only 100 ms between its taps.
     */
    void tap() {
        touch(screen, ACTION_DOWN, 200, 160);
        touch(screen, ACTION_UP, 200, 160);
        idle(400);
    }

    /** A finger down on a seek bar at the fraction of its length, and lifted there if lift. */
    static void slide(SeekBar bar, float fraction, boolean lift) {
        // x lies within the padding, so fraction 0.5 on a 500-wide bar with 20 padding on each
        // side lands at 20 + 0.5*460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, ACTION_DOWN, x, 0);
        if (lift) {
            touch(bar, ACTION_UP, x, 0);
        }
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    String text(int id) {
        return PlayerTest.text(a, id);
    }

    /** The last dialog this player screen showed. */
    Dialog dialog() {
        // Dialogs from other screens are skipped by comparing each dialog context's base context
        // with this activity; reduce keeps the last match, and null means this screen showed none.
        return ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == a)
                .reduce((x, y) -> y).orElse(null);
    }

    /**
     * type is a ConnectivityManager network type and a negative value clears the active network;
     * the broadcast then announces the change.
     */
    static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0
                ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }

    @Test
    public void playPausesAndResumesAndLeavingPausesUntilTheSurfaceComesBack() throws Exception {
        store("hj1004");
        play("hj1004", 2);
        idle(3000);
        click(R.id.video_bottom_play_tv);
        idle(2000);
        assertEquals("播放", text(R.id.video_bottom_play_tv));
        String at = text(R.id.video_bottom_current_tv);
        // The first half of the double tap is sent by hand, so only 100 ms pass before the second.
        touch(screen, ACTION_DOWN, 200, 160);
        touch(screen, ACTION_UP, 200, 160);
        idle(100);
        tap(); // a double tap
        idle(1000);
        assertEquals("暂停", text(R.id.video_bottom_play_tv));
        assertNotEquals(at, text(R.id.video_bottom_current_tv));

        click(R.id.video_bottom_play_tv);
        idle(100);
        // Leaving the screen pauses play; the surface is then destroyed and made again on return,
        // and play must resume from at least the paused time.
        c.pause().stop();
        idle(2000);
        assertEquals("播放", text(R.id.video_bottom_play_tv));
        at = text(R.id.video_bottom_current_tv);
        surface(a, false);
        idle(100);
        // Requests are cleared before returning, so played waits for a new success stat.
        server.clearRequests();
        c.restart().resume();
        surface(a, true);
        played("hj1004_2");
        // Both times use the same mm:ss format, so string order is time order.
        assertTrue(text(R.id.video_bottom_current_tv).compareTo(at) >= 0);
        leave(c);
    }

    @Test
    public void leavingWhileTheEpisodeLoadsStartsItOnlyWhenTheSurfaceComesBack() throws Exception {
        store("hj1002");
        c = open("hj1002", 4);
        a = c.get();
        answerLoader(a);
        // Tasks run one at a time, so the screen is left just as the player is asked to start,
        // before it has prepared.
        while (!bridge(a).isSurfaceReady()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // until the player is asked to start
        }
        c.pause().stop();
        surface(a, false);
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.await(() -> shown(R.id.small_video_layout_loading_rl) != VISIBLE); // prepared
        idle(100);
        // Prepared while the screen is away, the player must not start until the surface is back.
        assertFalse(bridge(a).isPlaying());
        c.restart().resume();
        surface(a, true);
        played("hj1002_4");
        leave(c);
    }

    void seek(float fraction) {
        slide((SeekBar) a.findViewById(R.id.video_bottom_seek_bar), fraction, true);
    }

    @Test
    public void seekBarsAndDragsSeekAndSetVolumeAndBrightness() throws Exception {
        store("hj1004");
        play("hj1004", 2);
        // A finger held at the middle shows the target 00:20 of the 40-second episode without
        // seeking.
        slide((SeekBar) a.findViewById(R.id.video_bottom_seek_bar), 0.5f, false);
        assertEquals("00:20", text(R.id.small_video_layout_slider_tv));
        seek(0.5f);
        idle(100);
        assertEquals(INVISIBLE, shown(R.id.small_video_layout_slider_tv));
        assertEquals("00:20", text(R.id.video_bottom_current_tv));

        // Sideways across half the width: ten percent on.
        touch(screen, ACTION_DOWN, 100, 160);
        // Half the width is ten percent of 40 seconds, so 00:20 plus 4 s shows 00:24/00:40.
        touch(screen, ACTION_MOVE, 100 + screen.getWidth() / 2, 160);
        assertEquals(VISIBLE, shown(R.id.small_video_layout_seek_rl));
        assertEquals("00:24/00:40", text(R.id.small_video_layout_seek_tv));
        touch(screen, ACTION_UP, 100 + screen.getWidth() / 2, 160);
        idle(100);
        assertEquals(INVISIBLE, shown(R.id.small_video_layout_seek_rl));
        assertEquals("00:24", text(R.id.video_bottom_current_tv));

        // Down a long way: silent.
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // A move from 60 to 400 pixels down takes the volume to 0%.
        touch(screen, ACTION_DOWN, 200, 60);
        touch(screen, ACTION_MOVE, 200, 400);
        assertEquals("0%", text(R.id.small_video_layout_sound_tv));
        touch(screen, ACTION_UP, 200, 400);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(R.id.small_video_layout_settings_rl);
        idle(100);
        assertEquals(VISIBLE, shown(R.id.small_video_settings_controller));
        slide((SeekBar) a.findViewById(R.id.video_settings_volume_bar), 0.5f, true);
        // Half of the settings volume bar gives half the stream's maximum, by integer division.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        slide((SeekBar) a.findViewById(R.id.video_settings_brightness_bar), 1f, true);
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // A tap on the video closes the settings panel.
        tap();
        assertEquals(GONE, shown(R.id.small_video_settings_controller));
        leave(c);
    }

    @Test
    public void nextGoesToTheNextEpisodeAndTheEndOfTheLastClosesThePlayer() throws Exception {
        store("hj1008");
        play("hj1008", 3);
        click(R.id.video_bottom_next_tv);
        // Next shows the loading hint for episode 4, and waits for a loader answer like any other
        // start.
        assertEquals("即将播放第4集", text(R.id.small_video_layout_loading_hint_tv));
        answerLoader(a);
        played("hj1008_4");
        assertEquals("第二次初恋第4集", text(R.id.small_video_layout_title_tv));
        // Forty idle seconds run past the end of episode 4, the last one, which shows a toast and
        // finishes the activity.
        idle(40000);
        assertEquals("已经是最后一集", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        leave(c);
    }

    @Test
    public void theEpisodeAndQualityPanelsShowTheirChoicesAndATapPlaysIt() throws Exception {
        store("hj1004");
        // Episode 3 gets a publish time one hour ago, so it alone shows the new badge, at grid
        // index 2.
        PlayItemView fresh = DataSupport.where("pid = ?", "hj1004_3").find(PlayItemView.class).get(0);
        fresh.setPublishTime(System.currentTimeMillis() - 3600000);
        fresh.save();
        play("hj1004", 2);
        click(R.id.video_bottom_episode_tv);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.video_select_recycler_view);
        // The grid fills asynchronously; the test waits for eight children so it never reads a
        // partial list.
        TestServer.await(() -> grid.getChildCount() >= 8);
        for (int i = 0; i < 8; i++) {
            View item = grid.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) item.findViewById(R.id.video_download_number_tv)).getText().toString());
            assertEquals(i == 2 ? VISIBLE : GONE, item.findViewById(R.id.video_download_new_iv).getVisibility());
        }
        // Child index 4 is episode 5.
        grid.getChildAt(4).performClick();
        assertEquals(GONE, shown(R.id.small_video_select_controller));
        assertEquals("即将播放第5集", text(R.id.small_video_layout_loading_hint_tv));
        answerLoader(a);
        played("hj1004_5");

        // hj1004 has levels 1 and 2; 2 plays first.
        seek(0.5f);
        // Seeking to the middle first lets the test check that the new quality resumes at 00:20.
        click(R.id.video_bottom_type_tv);
        assertEquals(VISIBLE, shown(R.id.small_video_type_controller));
        // With only levels 1 and 2 the super option is hidden and high, the level 2 that is
        // playing, is selected.
        assertEquals(GONE, shown(R.id.video_level_super_tv));
        assertTrue(a.findViewById(R.id.video_level_high_tv).isSelected());
        click(R.id.video_level_normal_tv);
        assertEquals(GONE, shown(R.id.small_video_type_controller));
        answerLoader(a);
        TestServer.await(() -> server.stats().stream().anyMatch(s -> s.contains("pid=hj1004_5&src=youku&level=1&success=1")));
        idle(100);
        // The level 1 file is requested, so the switch fetched another file.
        assertTrue(server.requests().contains("/media/hj1004_5_1.mp4"));
        assertEquals("标清", text(R.id.video_bottom_type_tv));
        assertEquals("00:20", text(R.id.video_bottom_current_tv));
        leave(c);
    }

    @Test
    public void theControlsHideAfterThreeSecondsTheLockKeepsThemHiddenAndTheTopBarWorks() throws Exception {
        store("hj1003");
        play("hj1003", 2);
        tap();
        assertEquals(VISIBLE, shown(R.id.small_video_top_controller));
        assertEquals(VISIBLE, shown(R.id.small_video_bottom_controller));
        // The controls hide after three seconds without input.
        idle(3000);
        assertEquals(INVISIBLE, shown(R.id.small_video_top_controller));
        assertEquals(INVISIBLE, shown(R.id.small_video_bottom_controller));

        tap();
        // The lock hides the bottom controls; taps then bring back only the lock icon until it is
        // pressed again.
        click(R.id.small_video_lock_iv);
        assertEquals(INVISIBLE, shown(R.id.small_video_bottom_controller));
        tap();
        tap();
        assertEquals(VISIBLE, shown(R.id.small_video_lock_iv));
        assertEquals(INVISIBLE, shown(R.id.small_video_bottom_controller));
        click(R.id.small_video_lock_iv);
        assertEquals(VISIBLE, shown(R.id.small_video_bottom_controller));

        // While casting the controls stay.
        click(R.id.small_video_layout_dlna_rl);
        // Four seconds are longer than the hide delay, yet the top bar stays while casting.
        idle(4000);
        assertEquals(VISIBLE, shown(R.id.small_video_top_controller));
        // A click on the title finishes the activity, as the back area does on the newly opened
        // screen below.
        click(R.id.small_video_layout_title_tv);
        assertTrue(a.isFinishing());
        leave(c);
        c = open("hj1003", 2);
        a = c.get();
        click(R.id.small_video_layout_back_rl);
        assertTrue(a.isFinishing());
        leave(c);
    }

    @Test
    public void onAnErrorBackReloadsAndRetryOffersOptionsThatReportAndReload() throws Exception {
        store("hj1007");
        c = open("hj1007", 1);
        a = c.get();
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.small_video_layout_web_view));
        // The loader interface is registered asynchronously, so the test waits before keeping a
        // reference to it.
        TestServer.await(() -> web.getJavascriptInterface("loader") != null);
        Object loader = web.getJavascriptInterface("loader");
        idle(30000); // the script never answers
        assertEquals(VISIBLE, shown(R.id.small_video_layout_error_rl));
        // Back on the error layer hides it and reloads, which registers a new loader object, so
        // the identity check fails on the old one.
        click(R.id.small_video_layout_error_back_rl);
        assertEquals(INVISIBLE, shown(R.id.small_video_layout_error_rl));
        assertEquals(VISIBLE, shown(R.id.small_video_layout_loading_rl));
        assertTrue(loader != web.getJavascriptInterface("loader"));

        idle(30000);
        // After a second timeout the replay button opens an option popup; option_second logs
        // stutter feedback for this pid and starts loading again.
        click(R.id.small_video_layout_replay_iv);
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(options.isShowing());
        options.getContentView().findViewById(R.id.option_second).performClick();
        assertFalse(options.isShowing());
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.startsWith("play_feedback")
                && l.msg.contains("pid=hj1007_1") && l.msg.contains("reason=stutter")));
        assertEquals(VISIBLE, shown(R.id.small_video_layout_loading_rl));
        leave(c);
    }

    @Test
    public void onMobileDataThePlayerAsksWithoutNetworkItClosesAndAFileNeedsNoAsking() throws Exception {
        store("hj1004");
        // Seeking first lets the test check that continuing on mobile data resumes at 00:20.
        play("hj1004", 5);
        seek(0.5f);
        network(ConnectivityManager.TYPE_MOBILE);
        Dialog ask = dialog();
        assertEquals("检测现在是3G/4G网络，继续播放会消耗手机流量，是否继续播放？",
                ((TextView) ask.findViewById(R.id.content_text)).getText().toString());
        server.clearRequests();
        // Pressing cancel leads to a reload: the loader is answered again and play resumes at
        // 00:20.
        ask.findViewById(R.id.cancel_button).performClick();
        answerLoader(a);
        played("hj1004_5");
        assertEquals("00:20", text(R.id.video_bottom_current_tv));
        // With no network the dialog's confirm button finishes the activity.
        network(-1);
        Dialog none = dialog();
        assertEquals("无网络连接，请检查网络", ((TextView) none.findViewById(R.id.content_text)).getText().toString());
        none.findViewById(R.id.confirm_button).performClick();
        assertTrue(a.isFinishing());
        leave(c);

        store("hj1002");
        // An episode marked as finished by CacheTest plays from its file, so switching to mobile
        // data shows no dialog.
        CacheTest.finished("hj1002_3");
        c = open("hj1002", 3);
        a = c.get();
        played("hj1002_3");
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(null, dialog());
        leave(c);
        // The cache entry is deleted so that later tests see this episode without a file.
        CacheManager.deleteCache(Collections.singletonList("hj1002_3"));
    }

    @Test
    public void theSkipAdHintShowsTheFirstThreeTimes() throws Exception {
        store("hj1003");
        // With the count at 2 this play is the third showing of the hint, and the play after it
        // shows none.
        Prefs.putInt("skip_ad_hint_show_count", 2);
        play("hj1003", 4);
        assertEquals(VISIBLE, shown(R.id.small_video_skip_ad_hint_iv));
        leave(c);
        play("hj1003", 5);
        assertEquals(GONE, shown(R.id.small_video_skip_ad_hint_iv));
        leave(c);
    }
}
