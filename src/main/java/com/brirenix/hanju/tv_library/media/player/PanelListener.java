/*
 * Callbacks from TopBar. onDlnaToggle is sent by openDlna when the casting button is used.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * The top bar's buttons: the download panel, share, the volume and brightness panel, and casting.
 */
public interface PanelListener {
    void onSeriesClick();

    void onShareClick();

    void onBrightnessClick();

    void onDlnaToggle();
}
