/*
 * YkScriptCache hands a new instance to FileDownloader each time the cached file is missing; the
 * callbacks hold no state, so any instance behaves the same.
 */
package com.brirenix.hanju.model.cache;

import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.download.DownloadTask;

/**
 * 优酷脚本的下载回调
 */
final class YkScriptListener implements DownloadTask.Listener {

    @Override
    public void onProgress(long current, long total) {

    }

    /**
     * Completion only loads the Youku script; progress and errors are ignored.
     */
    @Override
    public void onComplete() {
        TemplateProvider.getYkScript();
    }

    @Override
    public void onError(String msg) {

    }
}
