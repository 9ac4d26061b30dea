/*
 * Callback for the download QqScriptCache starts; completion calls TemplateProvider.getQqScript,
 * and nothing else reacts.
 */
package com.brirenix.hanju.model.cache;

import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.download.DownloadTask;

final class QqScriptListener implements DownloadTask.Listener {

    @Override
    public void onProgress(long downloaded, long total) {

    }

    @Override
    public void onComplete() {
        TemplateProvider.getQqScript();
    }

    @Override
    public void onError(String reason) {

    }
}
