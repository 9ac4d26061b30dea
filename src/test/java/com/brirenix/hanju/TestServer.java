package com.brirenix.hanju;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.ApiServer;

/** Starts the stand-in server once for all tests and points the app at it. */
public final class TestServer {

    private static ApiServer server;

    public static synchronized ApiServer get() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("hanju.server", server.baseUrl());
        return server;
    }

    /** Points the app at a port where nothing listens, as when the server is down. */
    public static void down() throws Exception {
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        socket.close();
        System.setProperty("hanju.server", "http://127.0.0.1:" + socket.getLocalPort());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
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
