/*
 * Subclass tests get every event through the catch-all onEvent(Object) and read them with count
 * and first. @Before fetches the shared server, and @After calls TestServer.get() again only for
 * its side effect of resetting the server address and the bus's main-thread poster.
 */
package com.brirenix.hanju;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;

import standin.ApiServer;

/** Base of the tests that watch the bus: keeps every event posted while a test runs. */
public abstract class BusTest {

    /**
     * Copy-on-write because the bus can deliver on other threads while the test thread streams
     * over the list.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    protected ApiServer server;

    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void register() {
        server = TestServer.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        TestServer.get();
    }

    protected long count(Class<?> type) {
        return events.stream().filter(type::isInstance).count();
    }

    /** The first event of the type, once it has come. */
    protected <T> T first(Class<T> type) throws Exception {
        TestServer.await(() -> count(type) > 0);
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }
}
