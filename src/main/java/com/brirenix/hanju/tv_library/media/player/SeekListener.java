/*
 * Seek bar callbacks, in drag order: start, each change, and the final position, all in percent.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * The bottom bar's seek bar: progress in percent.
 */
public interface SeekListener {
    void onSeekStart(int progress);

    /**
     * fromUser tells a drag apart from a change the code made.
     */
    void onSeekChanged(int progress, boolean fromUser);

    void onSeekTo(int progress);
}
