/*
 * Source-lookup callback for search results. The loading indicator is dismissed on both outcomes;
 * on success this happens before playback is launched.
 */
package com.brirenix.hanju.ui.activity;

import android.os.Bundle;

import com.brirenix.hanju.media.VideoSourceManager;
import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.playback.VideoLauncher;

class SearchPlayerListener implements VideoSourceManager.SourceCallback {
    final SearchResultActivity activity;

    SearchPlayerListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSourceLoaded(SvrVideoSource source, Bundle extras) {
        activity.dismissLoading();
        VideoLauncher.launchVideo(activity, source, extras);
    }

    @Override
    public void onSourceError(Bundle data) {
        activity.dismissLoading();
    }
}
