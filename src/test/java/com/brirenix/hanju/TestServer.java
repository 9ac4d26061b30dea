/*
 * Keeps one ApiServer per JVM, started on a free port (0) by the first get(). Every get() also
 * rewrites the hanju.server property, which undoes down(), and resets the bus's main-thread
 * poster, so tests call it in both setup and teardown. await drives Robolectric's main looper by
 * hand, so posted work runs while the test thread waits.
 */
package com.brirenix.hanju;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import standin.ApiServer;

/** Starts the stand-in server once for all tests and points the app at it. */
public final class TestServer {

    private static ApiServer server;

    /**
     * Synchronized so that simultaneous first calls start only one server.
     */
    public static synchronized ApiServer get() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("hanju.server", server.baseUrl());
        wakeBus();
        return server;
    }

    /**
     * A test's end drops the main looper's messages. An event another thread posted just before
     * leaves the bus's main-thread poster waiting for a message that never comes, and no later
     * test would get a main-thread event from another thread; this drops that test's events too
     * and lets the poster send again.
     */
    private static void wakeBus() {
        try {
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            Handler poster = (Handler) field.get(EventBus.getDefault());
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            Field queue = poster.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            Method poll = queue.getType().getDeclaredMethod("poll");
            poll.setAccessible(true);
            synchronized (poster) {
                // Only a poster marked active with no message pending is stuck; one with a message
                // queued drains on its own and is left alone. Every queued post is polled off and
                // discarded before the flag is reset.
                if (active.getBoolean(poster) && !poster.hasMessages(0)) {
                    while (poll.invoke(queue.get(poster)) != null) {
                        // a finished test's event
                    }
                    active.setBoolean(poster, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at a port where nothing listens, as when the server is down. */
    public static void down() throws Exception {
        // Binding to port 0 picks a free port, and closing the socket leaves it unbound, so
        // connections to it are refused.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        socket.close();
        System.setProperty("hanju.server", "http://127.0.0.1:" + socket.getLocalPort());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A condition that is already true returns without idling the looper. Otherwise each try
        // sleeps 20 ms and then runs every main-looper task that is due.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
