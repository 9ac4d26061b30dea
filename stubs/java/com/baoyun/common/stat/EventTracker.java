/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): its analytics tracker, a
 * plain stand-in that logs each event instead of sending it to an analytics service.
 */
package com.baoyun.common.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EventTracker {

    public static void onEvent(Context context, String event) {
        Log.i("EventTracker", event);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Log.i("EventTracker", event + " " + values);
    }

    public static void onEventValue(Context context, String event, long value) {
        Log.i("EventTracker", event + " = " + value);
    }
}
