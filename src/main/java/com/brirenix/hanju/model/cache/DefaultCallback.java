package com.brirenix.hanju.model.cache;

import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.download.DownloadTask;

/**
 * 默认回调
 */
final class DefaultCallback implements DownloadTask.Listener {

    @Override
    public void onProgress(long current, long total) {

    }

    /**
     * Completion only triggers a search template fetch; progress and errors are ignored.
     */
    @Override
    public void onComplete() {
        TemplateProvider.getYkScript();
    }

    @Override
    public void onError(String msg) {

    }
}
