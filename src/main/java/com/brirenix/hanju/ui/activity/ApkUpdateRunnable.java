/*
 * Wraps an ApkUpdateResult so it can be handed to ApkUpdateHandler.handle later as a Runnable. run
 * reads only the result and never the stored activity.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.common.update.ApkUpdateHandler;
import com.brirenix.hanju.tv_library.Update.bean.ApkUpdateResult;

class ApkUpdateRunnable implements Runnable {
    final HanjuHomeActivity activity;
    final ApkUpdateResult result;

    ApkUpdateRunnable(HanjuHomeActivity activity, ApkUpdateResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        ApkUpdateHandler.handle(result);
    }
}
