/*
 * Applies one newly created cache entry on the main thread. It stores the entry in cacheMap under
 * the tapped episode's pid, reports it, shows a toast, posts the add event and starts the cache
 * service. If a listener is set, it receives the serial number and the row's window position and
 * size as taken at the tap.
 */
package com.brirenix.hanju.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.brirenix.hanju.R;
import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.event.VideoCacheItemAddEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;

import de.greenrobot.event.EventBus;

class CacheItemUiRunnable implements Runnable {
    final CacheItemThread thread;

    final DownloadCacheView cacheView;

    CacheItemUiRunnable(CacheItemThread thread, DownloadCacheView cacheView) {
        this.thread = thread;
        this.cacheView = cacheView;
    }

    @Override
    public void run() {
        thread.listener.adapter.cacheMap.put(thread.item.getPid(), cacheView);
        // Identity check on the item. The icon changes only while the holder still shows the
        // tapped episode. A rebound holder gets its icon from bind, which reads the map entry
        // stored above.
        if (thread.listener.holder.item == thread.item) {
            thread.listener.holder.stateIcon.setVisibility(View.VISIBLE);
            thread.listener.holder.stateIcon.setImageResource(R.mipmap.video_cache_download);
        }
        thread.listener.adapter.reportCacheSeries(thread.item.getSerialName());
        Toast.makeText(thread.listener.adapter.context, "已加入缓存列表", Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new VideoCacheItemAddEvent(thread.item.getSid()));
        CacheManager.startCacheService(thread.listener.adapter.context);
        if (thread.listener.adapter.listener != null) {
            thread.listener.adapter.listener.onCacheAdded(thread.item.getSerialNo(), thread.location[0], thread.location[1], thread.width, thread.height);
        }
    }
}
