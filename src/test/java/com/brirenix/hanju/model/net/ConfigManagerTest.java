/*
 * Checks ConfigManager's refresh against the test ApiServer. A successful refresh stores templates
 * in Prefs, sets the play-on-page flag and posts one ServerConfigSuccessEvent, and a second call
 * right after sends no request. A failed request posts nothing and does not block the next call.
 * The test registers itself on the default EventBus to count events, and clears the server's
 * request log before each test.
 */
package com.brirenix.hanju.model.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.event.ServerConfigSuccessEvent;
import com.brirenix.hanju.tv_library.Prefs;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private ApiServer server;
    /**
     * Volatile so that increments made by event delivery are seen by the thread polling in await.
     */
    private volatile int events;

    /**
     * EventBus calls this on registered subscribers for each posted ServerConfigSuccessEvent.
     */
    public void onEvent(ServerConfigSuccessEvent event) {
        events++;
    }

    @Before
    public void setUp() {
        server = TestServer.get();
        // Clearing the log makes configRequests count only the requests of the current test.
        server.clearRequests();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.setPlayOnPage(false);
        TestServer.get();
    }

    private long configRequests() {
        // Counts the recorded request paths that start with the config endpoint.
        return server.requests().stream().filter(r -> r.startsWith("/api/common/configs")).count();
    }

    @Test
    public void refreshStoresTheConfigAndPostsOnceAnHour() throws Exception {
        server.setPlayOnPage(true);
        ConfigManager.refreshConfigIfStale();
        TestServer.await(() -> events == 1);
        assertFalse(Prefs.getString("config_source_template", "").isEmpty());
        assertEquals(server.baseUrl() + "/scripts/yk.js", Prefs.getString("config_yk_template", null));
        assertTrue(ConfigManager.isPlayOnPage());

        ConfigManager.refreshConfigIfStale();
        // A fixed sleep replaces await here because nothing is expected to happen; it gives a
        // second request time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, configRequests());
    }

    @Test
    public void afterAFailedRequestTheNextCallSendsAgain() throws Exception {
        TestServer.down();
        ConfigManager.refreshConfigIfStale();
        // After this wait no event may have been posted for the request the down server could not
        // answer.
        Thread.sleep(500);
        assertEquals(0, events);

        TestServer.get();
        ConfigManager.refreshConfigIfStale();
        TestServer.await(() -> events == 1);
        assertEquals(1, configRequests());
        // setPlayOnPage(true) is not called in this test, so the flag stored from this config
        // reads false.
        assertFalse(ConfigManager.isPlayOnPage());
    }
}
