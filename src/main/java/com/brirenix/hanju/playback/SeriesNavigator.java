/*
 * Builds an intent for BrowserActivity that carries the series id and a zero-based episode index,
 * and starts it from the given context.
 */
package com.brirenix.hanju.playback;

import android.content.Context;
import android.content.Intent;

import com.brirenix.hanju.ui.activity.BrowserActivity;

/**
 * Play-on-page mode: opens an episode's web page in the in-app browser, with no source lookup.
 */
public class SeriesNavigator {

    /**
     * serialNo is the episode's serial number (from 1); the browser takes "seriesNo" from 0.
     */
    public static void openSeries(Context context, String sid, int serialNo) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("sid", sid);
        // Converts the 1-based serial number to the browser's 0-based index: episode 1 becomes 0,
        // and episode 12 becomes 11.
        intent.putExtra("seriesNo", serialNo - 1);
        context.startActivity(intent);
    }
}
