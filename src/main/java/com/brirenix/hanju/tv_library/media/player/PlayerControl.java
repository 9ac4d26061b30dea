package com.brirenix.hanju.tv_library.media.player;

import android.graphics.SurfaceTexture;

/**
 * Playback contract for a player that draws into a SurfaceTexture; callers drive it through
 * prepare, start, pause, stop, reset and release.
 */
public interface PlayerControl {
    /**
     * Start playing
     */
    void start();

    /**
     * Pause playing
     */
    void pause();

    /**
     * Release player resource
     */
    void release();

    /**
     * Stop playing
     */
    void stop();

    /**
     * Reset player
     */
    void reset();

    /**
     * Prepare to play
     */
    void prepare();

    /**
     * Set surfaceTexture
     */
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    /**
     * Set video size
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * Seek to position
     */
    void seekTo(int pos);

    /**
     * Get track info
     */
    int getTrackInfo(int trackType);

    /**
     * Select a track
     */
    int selectTrack(int trackId, boolean subTitle);

    void setVolume(float volume);
}
