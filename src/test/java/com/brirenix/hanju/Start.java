/*
 * Walks the app screen by screen. After launch, each screen is settled and recorded, and then the
 * activity it started, if any, becomes the next screen. A splash screen gets up to eight swipes of
 * its pager to reach a next screen, with each page recorded along the way. The walk ends at the
 * first screen that starts nothing, and a dialog still showing then is recorded as well.
 */
package com.brirenix.hanju;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirenix.hanju.ui.Screens;
import com.brirenix.hanju.ui.activity.SplashActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as a phone would, from the launcher entry of the manifest, against the
 * stand-in server. Each screen it reaches is printed (activity, texts shown) and saved as
 * target/start-N-Activity.png. Not part of the default test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Counts the images saved during the walk, so file names are numbered in the order the screens
     * were seen.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TestServer.get();
        Activity screen = Screens.launch().get();
        while (true) {
            settle(screen);
            show(screen);
            Intent next = Screens.next();
            // Only on the splash screen. Each swipe is settled before checking for a started
            // activity, and a page that starts nothing is recorded so it gets its own image.
            for (int i = 0; i < 8 && next == null && screen instanceof SplashActivity; i++) {
                Screens.swipe(screen.findViewById(R.id.splash_viewpager));
                settle(screen);
                next = Screens.next();
                if (next == null) {
                    show(screen);
                }
            }
            if (next == null) {
                break;
            }
            screen = Screens.start(next).get();
        }
        // Checked once, after the walk, against the last screen reached.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("dialog on " + screen.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        }
    }

    /**
     * Lets the clock run, drawing the screen as a phone does (scrolling views move on as they are
     * drawn), until the app has asked the server nothing new for a second.
     */
    private static void settle(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // A throwaway canvas the size of the decor view; whatever is drawn into it is discarded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Starting at -1 guarantees at least one pass. A pass is ten steps of a 30 ms sleep, a
        // looper run and a draw, and the loop stops after a pass adds no requests, or after 20
        // passes. For example, with 3 requests before pass one, 5 after it and still 5 after pass
        // two, it stops after two passes.
        int asked = -1;
        for (int i = 0; i < 20 && asked != TestServer.get().requests().size(); i++) {
            asked = TestServer.get().requests().size();
            for (int t = 0; t < 10; t++) {
                Thread.sleep(30);
                Screens.run(100);
                root.draw(canvas);
            }
        }
    }

    private void show(Activity screen) throws Exception {
        print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
    }

    private void print(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[start] " + name + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become underscores, so "dialog on X" is saved as start-N-dialog_on_X.png.
        String file = "target/start-" + (++shot) + "-" + name.replace(' ', '_') + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start]   saved " + file);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view skips its whole subtree, so only shown texts are listed. Empty texts are
        // dropped, and line breaks become spaces so each text prints on one line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
