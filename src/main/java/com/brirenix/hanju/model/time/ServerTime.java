/*
 * Returns the time of the first call ever made, in epoch milliseconds, kept in Prefs under
 * first_start_time.
 */
package com.brirenix.hanju.model.time;

import com.brirenix.hanju.tv_library.Prefs;

/**
 * The time of the app's first start on this phone, taken once and kept.
 */
public class ServerTime {

    public static long getServerTime() {
        long time = Prefs.getLong("first_start_time", 0L);
        // A stored 0 means unset, so the first call saves the current clock and every later call
        // reads that saved value back.
        if (time == 0L) {
            time = System.currentTimeMillis();
            Prefs.putLong("first_start_time", time);
        }
        return time;
    }
}
