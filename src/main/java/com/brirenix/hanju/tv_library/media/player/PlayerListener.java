/*
 * Playback events that MediaPlayerManager sends the player bridge: preparation, buffering, pause
 * and resume, completion, errors and video size.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * What MediaPlayerManager reports to the player bridge.
 */
public interface PlayerListener {
    void clearSurfaceReady();

    void onBufferingStart();

    void onBufferingEnd();

    void onPlayerPreparing();

    /** Playback has started on the surface. */
    void onPreroll();

    /** Prepared with a duration of 0. */
    void onUrlInvalid();

    void onPlayerReady();

    void onPlayerResumed();

    void onPlayerPaused();

    /**
     * Same percent scale as BottomControlBar's secondary progress.
     */
    void onBufferUpdate(int percent);

    void onPlayComplete();

    void showError(String msg, int code);

    /**
     * Width and height of the video, passed on as they come.
     */
    void adjustVideoSize(int width, int height);
}
