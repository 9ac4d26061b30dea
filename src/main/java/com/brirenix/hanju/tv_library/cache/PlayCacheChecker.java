/*
 * Answers from the local LitePal database whether a series id has at least one DownloadCacheView
 * row in the state the check looks for.
 */
package com.brirenix.hanju.tv_library.cache;

import com.brirenix.hanju.model.db.DownloadCacheView;

import org.litepal.crud.DataSupport;

/**
 * Tells whether a series has episodes in the offline cache.
 */
public class PlayCacheChecker {

    /** True when an episode of the series has finished downloading. */
    public static boolean isCached(String sid) {
        // A null id returns false without a query. Otherwise it loads every row whose sid matches
        // and whose state column is the string "2", then tests the list for emptiness.
        return sid != null && !DataSupport.where("sid = ? and state = ?", sid, "2")
                .find(DownloadCacheView.class).isEmpty();
    }

    /**
     * Gives exactly the same answer as isCached.
     */
    public static boolean isValid(String sid) {
        return isCached(sid);
    }
}
