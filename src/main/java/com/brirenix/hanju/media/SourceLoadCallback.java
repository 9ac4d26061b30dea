/*
 * Turns a source response into a provider update: it reads init, pos and sid back from the request
 * extras, then reports either a failure or a loaded item to the provider's callback.
 */
package com.brirenix.hanju.media;

import android.os.Bundle;

import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.net.request.ClientInfo;

/**
 * Applies a source requested by PlaylistDataProvider.requestSource. The returned play item replaces
 * items[pos] and takes over the request's sid.
 */
class SourceLoadCallback implements VideoSourceManager.SourceCallback {
    final PlaylistDataProvider provider;
    SourceLoadCallback(PlaylistDataProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onSourceLoaded(SvrVideoSource source, Bundle extra) {
        boolean init = extra.getBoolean("init");
        int pos = extra.getInt("pos");
        String sid = extra.getString("sid");
        try {
            // Server time is recorded before any branch, so it is kept even when the response is
            // rejected.
            ClientInfo.recordServerTime(source.getTs());
            // This rescode reports failure with the server's showMsg as hint and init always true,
            // whatever the request's flag.
            if (source.getRescode() == 10301) {
                Bundle bundle = new Bundle();
                bundle.putString("hint", source.getShowMsg());
                if(provider.callback != null) {
                    provider.callback.onSourceFailed(true, bundle);
                }
            } else {
                PlayItemView playItemView = source.getPlayItem();
                if (playItemView != null) {
                    playItemView.setSid(sid);
                    provider.items.set(pos, playItemView);
                    if (provider.callback != null) {
                        provider.callback.onSourceLoaded(init);
                    }
                } else {
                    if (provider.callback != null) {
                        provider.callback.onSourceFailed(init, new Bundle());
                    }
                }
            }
        } catch (Exception e) {
            if (provider.callback != null) {
                provider.callback.onSourceFailed(init, new Bundle());
            }
        }
    }

    @Override
    public void onSourceError(Bundle extra) {
        // requestSource always puts "init", so the flag passed on matches the request.
        boolean init = extra.getBoolean("init");
        if (provider.callback != null) {
            provider.callback.onSourceFailed(init, new Bundle());
        }
    }
}
