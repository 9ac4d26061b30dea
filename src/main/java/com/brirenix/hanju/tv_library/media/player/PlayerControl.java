package com.brirenix.hanju.tv_library.media.player;

import android.graphics.SurfaceTexture;

/**
 * What the player view asks of the player: the surface, pause, seek and volume, switching episode
 * or level, the retry popup and casting.
 */
public interface PlayerControl {
    /**
     * The view's surface is gone; playback restarts on the next one
     */
    void onSurfaceDestroyed();

    /**
     * Pause playing, or go on when paused
     */
    void pause();

    /**
     * A seek drag began: the bottom bar shows
     */
    void onSeekDrag();

    /**
     * Load the current episode again
     */
    void reloadEpisode();

    /**
     * Show the retry popup
     */
    void showRetryPopup();

    /**
     * Start or stop casting
     */
    void toggleDlna();

    /**
     * Set surfaceTexture
     */
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    /**
     * Play the episode at position, or switch to level unless it is -1
     */
    void playEpisode(int position, int level);

    /**
     * Seek to a percentage
     */
    void seekTo(int percent);

    /**
     * The serial number of the episode at position
     */
    int getSerialNo(int position);

    /**
     * The playable position from position on, forward or back; -1 past the end
     */
    int findPlayablePosition(int position, boolean forward);

    void setVolume(float volume);
}
