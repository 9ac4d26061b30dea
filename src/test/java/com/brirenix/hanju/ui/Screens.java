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

import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.ui.activity.HanjuHomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the screens the way the app does, and works them as a user would. */
public final class Screens {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the manifest's launcher entry, as the launcher does. */
    public static ActivityController<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return start(intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
    }

    /** Builds and shows the screen an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        started.add(screen);
        return screen.setup();
    }

    /** The home screen of a launch after the first: the welcome screen forwards to it after a second. */
    public static ActivityController<HanjuHomeActivity> home() throws Exception {
        Prefs.putBoolean("is_first_login", false);
        launch();
        run(1000);
        return start(next());
    }

    /** Destroys the screens a test started (off the event bus), and runs what the bus still queued for
     * the main thread: left queued, it would stop the bus's main-thread deliveries in later tests. */
    public static void closeAll() {
        for (ActivityController<?> screen : started) {
            screen.pause().stop().destroy();
        }
        started.clear();
        run(100);
        TestServer.get();
    }

    /** The next screen the app started, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start a screen. */
    public static Intent awaitNext() throws Exception {
        Intent[] next = new Intent[1];
        TestServer.await(() -> (next[0] = next()) != null);
        return next[0];
    }

    public static void tap(View view) {
        view.performClick();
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
        return found.isEmpty() ? null : found.get(0);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags a finger across the view, from and to the given fractions of its size. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        int w = view.getWidth(), h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * x0, h * y0, 0));
        for (int s = 1; s <= 8; s++) {
            float f = s / 8f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 16, MotionEvent.ACTION_MOVE, w * (x0 + (x1 - x0) * f), h * (y0 + (y1 - y0) * f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * x1, h * y1, 0));
        run(1000);
    }

    /** Swipes a page away to the left. */
    public static void swipe(View view) {
        drag(view, 0.9f, 0.5f, 0.1f, 0.5f);
    }
}
