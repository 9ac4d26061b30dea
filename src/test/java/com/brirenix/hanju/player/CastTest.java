/*
 * Drives casting from the player screen against a local UPnP renderer and reads back the actions
 * it received. Each test opens an episode, lets it play here, presses the cast button, then checks
 * the actions sent to the TV, the hint text and the local position. Before each test the SSDP host
 * and port are set as system properties, so discovery reaches the renderer; one test points the
 * port at a closed socket to make discovery fail. Every screen that is opened is recorded so that
 * tearDown can close it.
 */
package com.brirenix.hanju.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.db.PlayHistoryView;
import com.brirenix.hanju.tv_library.media.TimeFormatter;
import com.brirenix.hanju.ui.activity.VideoTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import standin.Renderer;

/** Casting to a TV from the player's cast button, against the stand-in renderer. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * Static, so one renderer is started once and shared by every test in the class; setUp clears
     * its action log and refusal flag instead of starting a new one.
     */
    private static Renderer tv;
    /**
     * This class does not extend PlayerTest, so it reuses PlayerTest's setup and helpers through
     * an instance.
     */
    private final PlayerTest player = new PlayerTest();
    private final List<ActivityController<VideoTestActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        player.setUp();
        if (tv == null) {
            tv = Renderer.start();
        }
        tv.clearActions();
        tv.refuse(false);
        // The loopback host and the renderer's port are set again for every test, because one test
        // replaces the port with a closed one.
        System.setProperty("hanju.ssdp.host", "127.0.0.1");
        System.setProperty("hanju.ssdp.port", String.valueOf(tv.ssdpPort()));
    }

    /** Closes the player, so that it hears no events of later tests. */
    @After
    public void tearDown() {
        for (ActivityController<VideoTestActivity> screen : screens) {
            PlayerTest.leave(screen);
        }
    }

    /** Opens the episode and lets it play here for five seconds. */
    private Activity play(String sid, int no) throws Exception {
        // A success=1 stat for youku level 2 marks the episode as started; five idle seconds then
        // give it a nonzero local position to cast from.
        ActivityController<VideoTestActivity> screen = PlayerTest.open(sid, no);
        screens.add(screen);
        Activity a = screen.get();
        player.answerLoader(a);
        PlayerTest.awaitStat("pid=" + sid + "_" + no + "&src=youku&level=2&success=1");
        PlayerTest.idle(5000);
        return a;
    }

    private static void castButton(Activity a) {
        a.findViewById(R.id.small_video_layout_dlna_rl).performClick();
    }

    private static void awaitHint(Activity a, String hint) throws Exception {
        TestServer.await(() -> hint.equals(PlayerTest.text(a, R.id.video_dlna_hint_tv)));
    }

    /** Drags the seek bar to the percentage; returns the second the TV is sent to. */
    private static int seekBar(Activity a, int percent) throws Exception {
        SeekBar bar = (SeekBar) a.findViewById(R.id.video_bottom_seek_bar);
        bar.setProgress(percent);
        // The latest Seek from before the drag is kept, so the wait ends only when the newest Seek
        // target differs from it.
        String before = last(tv.actions(), "Seek ");
        ((SeekBar.OnSeekBarChangeListener) a.findViewById(R.id.small_video_bottom_controller)).onStopTrackingTouch(bar);
        TestServer.await(() -> !Objects.equals(last(tv.actions(), "Seek "), before));
        // Seek targets read H:MM:SS, so 0:01:05 gives 0*3600 + 1*60 + 5 = 65 seconds.
        String[] t = last(tv.actions(), "Seek ").split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /**
     * Returns the text after the prefix in the last action that starts with it, or null when none
     * does; each later match overwrites an earlier one.
     */
    private static String last(List<String> actions, String prefix) {
        String found = null;
        for (String s : actions) {
            found = s.startsWith(prefix) ? s.substring(prefix.length()) : found;
        }
        return found;
    }

    private static String shown(Activity a) {
        return PlayerTest.text(a, R.id.video_bottom_current_tv);
    }

    @Test
    public void theCastButtonPlaysTheEpisodeOnTheTvInsteadOfHere() throws Exception {
        PlayerTest.store("hj1009"); // its level 2 is an m3u8 playlist: saved, then served from the phone
        Activity a = play("hj1009", 2);
        castButton(a);
        assertEquals("准备中", PlayerTest.text(a, R.id.video_dlna_hint_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.small_video_dlna_controller).getVisibility());
        awaitHint(a, "播放中");
        String uri = last(tv.actions(), "SetAVTransportURI ");
        // The TV is given a loopback address on the phone with a numeric m3u8 name, not the
        // server's URL.
        assertTrue(uri, uri.matches("http://127\\.0\\.0\\.1:\\d+/\\d+\\.m3u8"));
        assertTrue(tv.actions().indexOf("Play") > tv.actions().indexOf("SetAVTransportURI " + uri));
        // The local player reports position 0 once the episode plays on the TV.
        assertEquals(0, PlayerTest.bridge(a).getCurrentPosition());

        // Leaving the screen ends its polls of the TV.
        TestServer.await(() -> tv.actions().contains("GetPositionInfo"));
        // Taking the screen out of the list keeps tearDown from leaving it a second time.
        PlayerTest.leave(screens.remove(0));
        tv.clearActions();
        // Three idle seconds on the main looper, with short real sleeps, give any poll still
        // pending the time to reach the renderer.
        for (int i = 0; i < 3; i++) {
            PlayerTest.idle(1000);
            Thread.sleep(100);
        }
        assertFalse(tv.actions().contains("GetPositionInfo"));
    }

    @Test
    public void whileCastingTheTvIsFollowedAndDriven() throws Exception {
        PlayerTest.store("hj1015");
        Activity a = play("hj1015", 3);
        int here = PlayerTest.bridge(a).getCurrentPosition();
        castButton(a);
        TestServer.await(() -> last(tv.actions(), "Seek ") != null);
        // For hj1015 the TV gets the server's mp4 for this episode and level directly, unlike the
        // m3u8 of hj1009 served from the phone.
        assertTrue(tv.actions().contains("SetAVTransportURI " + PlayerTest.server.baseUrl() + "/media/hj1015_3_2.mp4"));
        // The first Seek sends the TV to the local position: about 5000 ms here becomes 0:00:05.
        assertEquals(String.format("0:00:%02d", here / 1000), last(tv.actions(), "Seek "));

        a.findViewById(R.id.video_bottom_play_tv).performClick();
        awaitHint(a, "暂停");
        assertTrue(tv.actions().contains("Pause"));
        // A seek while paused must show the new second and keep showing it through three idle
        // seconds.
        int second = seekBar(a, 50);
        TestServer.await(() -> shown(a).equals(TimeFormatter.format(second * 1000)));
        PlayerTest.idle(3000);
        assertEquals(TimeFormatter.format(second * 1000), shown(a));
        a.findViewById(R.id.video_bottom_play_tv).performClick();
        awaitHint(a, "播放中");
        assertTrue(tv.actions().lastIndexOf("Play") > tv.actions().lastIndexOf("Pause"));

        // The TV's volume (30 of 100) was taken over; a drag up a quarter of the width adds 0.2.
        View view = a.findViewById(R.id.my_small_video_view);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.75f;
        float y = view.getHeight() / 2f;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - view.getWidth() / 4f, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - view.getWidth() / 4f, 0));
        // The volume goes from 0.3 up by 0.2 to 0.5, sent as 50 of 100.
        TestServer.await(() -> tv.actions().contains("SetVolume 50"));
    }

    @Test
    public void theCastButtonAgainStopsTheTvAndPlayGoesOnHereFromItsPosition() throws Exception {
        PlayerTest.store("hj1015");
        Activity a = play("hj1015", 4);
        castButton(a);
        TestServer.await(() -> last(tv.actions(), "Seek ") != null); // to where it was here
        int second = seekBar(a, 50);
        // Both sides use the same time format, so comparing the strings lets the wait pass once
        // the shown time reaches the target as the TV plays on.
        TestServer.await(() -> shown(a).compareTo(TimeFormatter.format(second * 1000)) >= 0);

        // Old requests are cleared so that only those made after the cast stops are seen.
        PlayerTest.server.clearRequests();
        castButton(a);
        // The shown time is read right after the second press, so it is the position where the
        // cast stopped, and it must match the saved history time.
        String atStop = shown(a);
        assertEquals(View.GONE, a.findViewById(R.id.small_video_dlna_controller).getVisibility());
        TestServer.await(() -> tv.actions().contains("Stop"));
        int saved = DataSupport.where("sid = ? and seriesItemId = ?", "hj1015", "4")
                .find(PlayHistoryView.class).get(0).getLastPlayTime();
        assertEquals(atStop, TimeFormatter.format(saved));
        PlayerTest.awaitStat("pid=hj1015_4&src=youku&level=2&success=1");
        // Local play resumes at or after the saved position.
        assertTrue(PlayerTest.bridge(a).getCurrentPosition() >= saved);
    }

    @Test
    public void noRendererOrARefusalShowsTheHintAndIsReported() throws Exception {
        PlayerTest.store("hj1015");
        Activity a = play("hj1015", 5);
        // Binding an ephemeral loopback socket and then closing it leaves a port where nothing
        // listens, so discovery gets no answer.
        DatagramSocket nobody = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("hanju.ssdp.port", String.valueOf(nobody.getLocalPort()));
        nobody.close();
        castButton(a);
        awaitHint(a, "播放错误");
        // The last EventTracker log line holds the failure report, carrying the exception's
        // message.
        assertEquals("DlnaPlayFailedCount {error=IOException: no renderer answered}", ShadowLog.getLogsForTag("EventTracker")
                .get(ShadowLog.getLogsForTag("EventTracker").size() - 1).msg);

        // This press comes before the port is restored, so it is the next press that reaches the
        // renderer.
        castButton(a);
        System.setProperty("hanju.ssdp.port", String.valueOf(tv.ssdpPort()));
        // refuse(true) makes the renderer answer with an error, which is reported as UPnP error
        // 716 and shows a different hint from the no-renderer case.
        tv.refuse(true);
        castButton(a);
        awaitHint(a, "播放地址错误");
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(
                l -> l.msg.startsWith("DlnaPlayFailedCount") && l.msg.contains("UPnP error 716")));
    }
}
