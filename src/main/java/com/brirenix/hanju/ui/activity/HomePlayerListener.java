/*
 * Source-lookup callback for the home screen. A loaded source is launched with its extras, and
 * both outcomes log the end of loading. An error shows nothing to the user here.
 */
package com.brirenix.hanju.ui.activity;

import android.os.Bundle;

import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.playback.VideoLauncher;
import com.baoyun.common.logger.MyLog;

class HomePlayerListener implements VideoSourceManager.SourceCallback {
    final HanjuHomeActivity activity;

    HomePlayerListener(HanjuHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSourceLoaded(SvrVideoSource source, Bundle extras) {
        VideoLauncher.launchVideo(activity, source, extras);
        MyLog.log("qqq", "loading end");
    }

    @Override
    public void onSourceError(Bundle data) {
        MyLog.log("qqq", "loading end");
    }
}
