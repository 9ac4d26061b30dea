package com.brirenix.hanju.tv_library.dlna.controller;

/**
 * The control point that casts to a TV (UPnP AV): the player's calls and the listener it reports
 * to. Finding and driving a renderer is not written yet, so no call reaches a TV and the listener
 * hears nothing.
 */
public class DlnaController {

    public interface DlnaListener {
        void onUrlError();

        void onUrlParseError();

        void onStarted();

        void onPlayError();

        /** Position and duration in seconds. */
        void onProgressUpdate(int position, int duration);

        void onVolumeMaxChanged(int volume);

        void onVolumeChanged(int volume);

        void onPlaying();

        void onPaused();

        void onCompleted();

        /** The TV paused. */
        void pause2();

        /** The TV resumed. */
        void resume();
    }

    private DlnaListener listener;

    public void setListener(DlnaListener listener) {
        this.listener = listener;
    }

    public void connect() {
    }

    public void startPlayback() {
    }

    public void playRemote(String url) {
    }

    public void playLocal(String path) {
    }

    public void pause() {
    }

    /** Goes on from the position in seconds. */
    public void resume(int position) {
    }

    public void seekTo(int seconds) {
    }

    public void setVolume(int volume) {
    }

    public void stop() {
    }

    public void reportError() {
    }
}
