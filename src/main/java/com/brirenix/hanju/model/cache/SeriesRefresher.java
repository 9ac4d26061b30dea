/*
 * Starts a new, unpooled thread on each call to refresh one series' details.
 */
package com.brirenix.hanju.model.cache;

public class SeriesRefresher {

    public static void startRefresh(String sid) {
        new SeriesRefreshThread(sid).start();
    }
}
