/*
 * Source callback whose two methods do nothing, so any loaded source or error handed to it is
 * dropped.
 */
package com.brirenix.hanju.media;

import android.os.Bundle;

import com.brirenix.hanju.model.bean.SvrVideoSource;

class NoOpLoadCallback implements VideoSourceManager.SourceCallback {
    final PlaylistDataProvider provider;
    NoOpLoadCallback(PlaylistDataProvider provider) {
        this.provider = provider;
    }
    @Override
    public void onSourceLoaded(SvrVideoSource source, Bundle extra) {
    }

    @Override
    public void onSourceError(Bundle extra) {
    }
}
