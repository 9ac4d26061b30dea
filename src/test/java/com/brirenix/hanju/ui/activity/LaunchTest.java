/*
 * Follows a first launch from the welcome screen through the four-page guide to home, and checks
 * that the guide is skipped once it has been seen or when the server config turns on play-on-page.
 * Each test reads the intent a screen starts via next() and starts the following screen from it,
 * while run(ms) advances the app's clock. Native graphics mode is needed because darkDot() draws
 * each dot's drawable into a real bitmap and samples a pixel. tearDown clears play-on-page and
 * closes all screens.
 */
package com.brirenix.hanju.ui.activity;

import static com.brirenix.hanju.ui.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirenix.hanju.R;
import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.tv_library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    private final ApiServer server = TestServer.get();

    @After
    public void tearDown() {
        server.setPlayOnPage(false);
        closeAll();
    }

    /** The one dot drawn dark (the page shown), once the dots' images have loaded. */
    private static int darkDot(LinearLayout dots) throws Exception {
        // The fourth dot having a drawable is taken as the sign that all dot images have loaded;
        // this assumes there are at least four dots.
        TestServer.await(() -> ((ImageView) dots.getChildAt(3)).getDrawable() != null);
        int dark = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each dot is drawn at 16x16 and its centre pixel is sampled; a red channel below 0x80
            // counts as dark. A second dark dot fails the assertEquals(-1, dark) check, and the
            // method returns -1 when no dot is dark.
            Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            Drawable d = ((ImageView) dots.getChildAt(i)).getDrawable();
            d.setBounds(0, 0, 16, 16);
            d.draw(new Canvas(b));
            if (Color.red(b.getPixel(8, 8)) < 0x80) {
                assertEquals(-1, dark);
                dark = i;
            }
        }
        return dark;
    }

    private static String opened() {
        // next() may return null when nothing was started, which makes this throw.
        return next().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsTheLogoThenTheGuideWhoseLastSwipeOpensHome() throws Exception {
        server.clearRequests();
        Activity welcome = launch().get();
        assertTrue(welcome instanceof WelcomeActivity);
        TestServer.await(() -> ((ImageView) welcome.findViewById(R.id.loading_iv)).getDrawable() != null);
        TestServer.await(() -> server.requests().contains("/api/common/configs"));
        // Nothing has been started at 900 ms, but after another 100 ms the guide has been started,
        // so the welcome screen hands over at about one second.
        run(900);
        assertNull(next());
        run(100);
        SplashActivity guide = (SplashActivity) start(next()).get();
        assertTrue(welcome.isFinishing());

        ViewPager pager = guide.findViewById(R.id.splash_viewpager);
        LinearLayout dots = guide.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(0, darkDot(dots));
        // For pages 1 to 3, each swipe moves the pager and the dark dot together and starts
        // nothing. The next swipe, past the last page, opens home.
        for (int page = 1; page < 4; page++) {
            swipe(pager);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, darkDot(dots));
            assertNull(next());
        }
        swipe(pager);
        assertEquals(HanjuHomeActivity.class.getName(), opened());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theGuideShowsOnceAndNeverInPlayOnPageMode() throws Exception {
        server.setPlayOnPage(true);
        // The default of true means the guide has not been seen yet.
        assertTrue(Prefs.getBoolean("is_first_login", true));
        // Opening the guide once clears the first-login flag.
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertFalse(Prefs.getBoolean("is_first_login", true));
        TestServer.await(ConfigManager::isPlayOnPage);
        // With the flag cleared, a launch goes straight to home after one second.
        launch();
        run(1000);
        assertEquals(HanjuHomeActivity.class.getName(), opened());

        // The flag is set back to first-login, but play-on-page is still on, so home opens again
        // with no guide.
        Prefs.putBoolean("is_first_login", true);
        launch();
        run(1000);
        assertEquals(HanjuHomeActivity.class.getName(), opened());
    }
}
