/*
 * Test helpers that start screens as the launcher and system do, move the paused main looper's
 * clock, and act on views as a user would. Every screen started through start is recorded in a
 * static list. closeAll then destroys them and waits, by reflection on the app's request queue and
 * by scanning running threads, until the app's background work has ended. Tests call home or
 * launch first, act with tap, drag and swipe, read the screens that follow with next or awaitNext,
 * and end with closeAll.
 */
package com.brirenix.hanju.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.ui.activity.HanjuHomeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the screens the way the app does, and works them as a user would. */
public final class Screens {

    /**
     * Every controller start builds, kept across calls so closeAll can destroy them; closeAll
     * empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the manifest's launcher entry, as the launcher does. */
    public static ActivityController<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the main launcher activity of the app's own package; if the manifest has none,
        // resolveActivity returns null and this throws.
        return start(intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
    }

    /** Builds and shows the screen an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The intent must name a component explicitly; its class is loaded by name and the cast is
        // unchecked.
        ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // Recorded before setup, so closeAll also reaches a screen whose setup failed partway.
        started.add(screen);
        return screen.setup();
    }

    /** The home screen of a launch after the first: the welcome screen forwards to it after a second. */
    public static ActivityController<HanjuHomeActivity> home() throws Exception {
        // Marking the launch as not the first one makes the welcome screen go to the home screen.
        Prefs.putBoolean("is_first_login", false);
        launch();
        // Runs the welcome screen's one-second delay; without it, next() is still null and start
        // throws.
        run(1000);
        return start(next());
    }

    /** Destroys the screens a test started (off the event bus), waits until the app's own background
     * work has ended (a save still running would land in the next test's database), and runs what the
     * bus still queued for the main thread: left queued, it would stop the bus's main-thread deliveries
     * in later tests. */
    public static void closeAll() {
        for (ActivityController<?> screen : started) {
            // Every recorded screen is walked through pause, stop and destroy.
            screen.pause().stop().destroy();
        }
        started.clear();
        try {
            // The checked reflection and wait exceptions become an AssertionError so callers need
            // not declare them.
            TestServer.await(() -> !working());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs the main-thread tasks still queued after the background work has ended.
        run(100);
        TestServer.get();
    }

    /** Whether a thread of the app's own classes runs, or else a request of the app's queue is not yet
     * answered (its answer starts such a thread on the main thread). */
    private static boolean working() throws ReflectiveOperationException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any live thread whose class lies in the app's package counts as work still running.
            if (thread.getClass().getName().startsWith("com.brirenix.hanju.")) {
                return true;
            }
        }
        // The queue is read from MyApplication's private requestQueue field; null means no request
        // was ever made.
        Field queueField = MyApplication.class.getDeclaredField("requestQueue");
        queueField.setAccessible(true);
        RequestQueue queue = (RequestQueue) queueField.get(MyApplication.getInstance());
        if (queue == null) {
            return false;
        }
        // Volley keeps the requests it has accepted but not yet finished in mCurrentRequests.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue);
        // The set is read under its own lock, since the queue's threads add and remove entries.
        synchronized (requests) {
            return !requests.isEmpty();
        }
    }

    /** The next screen the app started, or null. */
    public static Intent next() {
        // Robolectric removes the intent it returns, so a second call yields the next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start a screen. */
    public static Intent awaitNext() throws Exception {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that next() consumed, which a
        // second call would have lost.
        TestServer.await(() -> (next[0] = next()) != null);
        return next[0];
    }

    public static void tap(View view) {
        view.performClick();
        // Runs the tasks the click posted for now, without moving the clock.
        run(0);
    }

    /** Lets the clock run. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view under root showing the text. */
    public static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Null when no view under root shows the text.
        return found.isEmpty() ? null : found.get(0);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags a finger across the view, from and to the given fractions of its size. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        // Fractions become pixels; for example, on a 1000-pixel-wide view, x0 0.9 and x1 0.1 run
        // from 900 to 100.
        int w = view.getWidth(), h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * x0, h * y0, 0));
        // Eight moves 16 ms apart; in the example each one steps 100 pixels to the left.
        for (int s = 1; s <= 8; s++) {
            float f = s / 8f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 16, MotionEvent.ACTION_MOVE, w * (x0 + (x1 - x0) * f), h * (y0 + (y1 - y0) * f), 0));
        }
        // The finger lifts at 150 ms, at the end point, giving the move a speed that views can
        // read as a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * x1, h * y1, 0));
        // A second of clock lets any page or scroll animation settle before the test looks.
        run(1000);
    }

    /** Swipes a page away to the left. */
    public static void swipe(View view) {
        // From 90% to 10% of the width along the middle, which moves a pager to its next page.
        drag(view, 0.9f, 0.5f, 0.1f, 0.5f);
    }
}
