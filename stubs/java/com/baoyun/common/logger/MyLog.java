/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): its logger, written from
 * the app's callers.
 */
package com.baoyun.common.logger;

import android.util.Log;

public class MyLog {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
