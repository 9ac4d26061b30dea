/*
 * Throttles progress ticks: update may be called as often as the player likes, but the listener
 * gets at most one onProgress per interval ms of uptime. reset clears both the throttle and the
 * listener's baseline.
 */
package com.brirenix.hanju.tv_library.media.watch;

import android.os.SystemClock;

/**
 * Passes the player's progress ticks on to its listener, at most once per interval.
 */
class ProgressRecorder {

    private final int interval;
    private final WatchListener listener;
    private long lastTime;

    ProgressRecorder(int interval, WatchListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    void update() {
        long now = SystemClock.uptimeMillis();
        // With interval 1000, ticks at 5000, 5400 and 6000 ms pass only at 5000 and 6000. lastTime
        // starts at 0, so the first tick passes unless uptime is still below interval.
        if (now - lastTime >= interval) {
            lastTime = now;
            listener.onProgress();
        }
    }

    void reset() {
        lastTime = 0;
        listener.reset();
    }
}
