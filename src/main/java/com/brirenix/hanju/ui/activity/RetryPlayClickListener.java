/*
 * Handles the cancel button of the mobile-data prompt, which VideoTestActivity labels as
 * continuing playback. It rebuilds a controller from the series and the position saved when the
 * player stopped. It then swaps in a new player on the same video view.
 */
package com.brirenix.hanju.ui.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brirenix.hanju.media.PlaylistDataProvider;
import com.brirenix.hanju.tv_library.media.DlnaPlayer;
import com.brirenix.hanju.tv_library.media.record.PlaybackController;

class RetryPlayClickListener implements SweetAlertDialog.OnSweetClickListener {
    final VideoTestActivity activity;

    RetryPlayClickListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        PlaybackController controller = new PlaybackController();
        controller.setCount(activity.series.getCount());
        controller.setName(activity.series.getName());
        controller.setPosition(activity.playPosition);
        controller.setSid(activity.series.getSid());

        // Releases and replaces player and reuses the existing event handler.
        activity.player.releasePlayer();
        activity.player = DlnaPlayer.create(activity.smallVideoView, new PlaylistDataProvider(), controller);
        activity.player.setEventHandler(activity.eventHandler);

        // The dialog is dismissed last, so it stays up if building the player throws.
        sweetAlertDialog.dismiss();
    }
}
