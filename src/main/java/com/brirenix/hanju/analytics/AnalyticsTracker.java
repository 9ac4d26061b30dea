/*
 * Writes each message to the debug log under one tag; log only forwards to track, and a null
 * message prints as the text null.
 */
package com.brirenix.hanju.analytics;

import android.util.Log;

/**
 * Debug trace of the search and detail requests.
 */
public class AnalyticsTracker {

    public static void track(String msg) {
        Log.d("AnalyticsTracker", String.valueOf(msg));
    }

    public static void log(String msg) {
        track(msg);
    }
}
