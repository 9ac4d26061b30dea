/*
 * Bottom bar callbacks. onTypeClick carries the quality level picked, and seek events come through
 * SeekListener.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * The bottom bar's buttons, and its seek bar.
 */
public interface ControlEventListener extends SeekListener {
    void onPauseClick();

    void onNextClick();

    void onEpisodeClick();

    void onTypeClick(int type);
}
