/*
 * Counts real watching time from throttled ticks. Each tick reads the tracker's playedSeconds;
 * when playback moved forward by one or two seconds, that step is added to sessionTime and
 * sessionCount goes up by one.
 */
package com.brirenix.hanju.tv_library.media.watch;

/**
 * Adds the seconds that playback moves on by to the tracker's session. A jump of more than two
 * seconds is a seek and adds nothing.
 */
class WatchListener {

    final WatchTracker tracker;
    private int lastSecond = -1;

    WatchListener(WatchTracker tracker) {
        this.tracker = tracker;
    }

    void onProgress() {
        int second = tracker.playedSeconds;
        // lastSecond -1 means no baseline, so the first tick after reset only records. 10 then 12
        // adds 2; 10 then 15, a pause, or a step back adds nothing.
        if (lastSecond >= 0 && second > lastSecond && second - lastSecond <= 2) {
            tracker.sessionTime += second - lastSecond;
            tracker.sessionCount++;
        }
        lastSecond = second;
    }

    void reset() {
        lastSecond = -1;
    }
}
