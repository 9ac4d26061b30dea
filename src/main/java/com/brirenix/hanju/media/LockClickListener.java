/*
 * Click handler for the player's lock icon: it flips panelShowing, switches the icon, hides the
 * controls when panelShowing becomes true and shows them otherwise, then keeps the icon visible
 * and restarts the auto-hide timer.
 */
package com.brirenix.hanju.media;

import android.view.View;

import com.brirenix.hanju.R;

class LockClickListener implements View.OnClickListener {
    final SmallVideoView videoView;

    LockClickListener(SmallVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onClick(View v) {
        videoView .panelShowing = !videoView .panelShowing;
        videoView .lockView .setImageResource(videoView .panelShowing?R.mipmap.video_lock:R.mipmap
                .video_unlock);
        if(videoView .panelShowing) {
            videoView .hideControls();
        } else {
            videoView .showControls();
        }
        videoView .lockView .setVisibility(View.VISIBLE);
        videoView .controlHandler.resetHideTimer();
    }
}
