/*
 * Deletes the selected cache items through the activity's adapter and posts
 * VideoCacheItemDeleteEvent only when deleteSelected reports true. Edit mode is then toggled off.
 */
package com.brirenix.hanju.ui.activity;

import com.brirenix.hanju.event.VideoCacheItemDeleteEvent;

import de.greenrobot.event.EventBus;

class CacheDeleteRunnable implements Runnable {
    final VideoCacheItemActivity activity;

    CacheDeleteRunnable(VideoCacheItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // While the adapter is null, nothing is deleted and edit mode stays as it is.
        if (activity.cacheAdapter != null) {
            if (activity.cacheAdapter.deleteSelected()) {
                EventBus.getDefault().post(new VideoCacheItemDeleteEvent());
            }
            activity.toggleEditMode();
        }
    }
}
