/*
 * Ties reloading to dismissal rather than to the rows. However the popup closes, by a row or
 * outside it, the video bridge loads the current episode again, including after the plain retry
 * row.
 */
package com.brirenix.hanju.tv_library.media;

import android.widget.PopupWindow;

import com.baoyun.common.ui.popup.OptionsPopup;

/**
 * The retry popup closed, by a row or outside it: the episode is loaded again.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    final VideoBridge bridge;
    final OptionsPopup dialog;

    PopupDismissListener(VideoBridge bridge, OptionsPopup dialog) {
        this.bridge = bridge;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss() {
        bridge.reloadEpisode();
    }
}
