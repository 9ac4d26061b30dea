/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): the player's event
 * handler (imported by the player bridge as helper.PlayerHelper: one class), written from its
 * callers. The screen builds it and hands it to the player, which keeps it; nothing reads it.
 */
package com.baoyun.common.player;

import android.app.Activity;

public class PlayerEventHandler {

    final Activity activity;
    final boolean flag;

    public PlayerEventHandler(Activity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }
}
