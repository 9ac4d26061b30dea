/*
 * Base of the retry popup's rows: each subclass fixes one reason string. A click sends a
 * "play_feedback" event carrying sid, pid and that reason through EventTracker, using the
 * application context from AppConfig, then dismisses the popup.
 */
package com.brirenix.hanju.tv_library.media;

import android.view.View;

import com.baoyun.common.config.AppConfig;
import com.baoyun.common.stat.EventTracker;
import com.baoyun.common.ui.popup.OptionsPopup;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the retry popup: reports what went wrong with the episode (none for a null reason)
 * and closes the popup, which reloads the episode.
 */
abstract class OptionClickListener implements View.OnClickListener {

    /**
     * sid and pid are sent as given in the event map; a null value goes into the map as null.
     */
    final String sid;
    final String pid;
    final OptionsPopup dialog;
    private final String reason;

    OptionClickListener(VideoBridge bridge, String sid, String pid, OptionsPopup dialog, String reason) {
        this.sid = sid;
        this.pid = pid;
        this.dialog = dialog;
        this.reason = reason;
    }

    @Override
    public void onClick(View v) {
        // The retry row passes a null reason, so it sends no event but still closes the popup.
        if (reason != null) {
            Map<String, String> values = new HashMap<>();
            values.put("sid", sid);
            values.put("pid", pid);
            values.put("reason", reason);
            EventTracker.onEvent(AppConfig.getInstance().getContext(), "play_feedback", values);
        }
        // Runs whether or not an event was sent, so every row ends by closing the popup.
        dialog.dismiss();
    }
}
