/*
 * Receives the outcome of a video-source lookup started from the detail screen. On success it
 * launches playback with the source and its extras. On either outcome it closes the activity's
 * loading dialog.
 */
package com.brirenix.hanju.ui.activity;

import android.os.Bundle;

import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.playback.VideoLauncher;

class DetailPlayerListener implements VideoSourceManager.SourceCallback {
    final HanjuDetailActivity activity;

    DetailPlayerListener(HanjuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSourceLoaded(SvrVideoSource source, Bundle extras) {
        VideoLauncher.launchVideo(activity, source, extras);
        // Clearing the field after dismissing means a later callback sees null and does not
        // dismiss a second time.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }

    @Override
    public void onSourceError(Bundle data) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }
}
