package com.brirenix.hanju.download;

import android.content.Context;

import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The offline cache's front end.
 */
public class CacheManager {

    /**
     * Queues an episode (state 1) at the level: a new cache row, or the episode's row again when
     * it had failed (3) or was paused (4). Null when nothing was queued.
     */
    public static DownloadCacheView createCache(PlayItemView item, int level) {
        if (item == null || item.getPid() == null) {
            return null;
        }
        List<DownloadCacheView> rows = DataSupport.where("pid = ?", item.getPid()).find(DownloadCacheView.class);
        DownloadCacheView cache = rows.isEmpty() ? new DownloadCacheView() : rows.get(0);
        if (!rows.isEmpty() && cache.getState() != 3 && cache.getState() != 4) {
            return null;
        }
        cache.setPid(item.getPid());
        cache.setSid(item.getSid());
        cache.setSerialNo(item.getSerialNo());
        cache.setSerialTotalNo(item.getCount());
        cache.setSeriesName(item.getSerialName());
        cache.setThumb(item.getThumb());
        cache.setLevel(level);
        cache.setState(1);
        return cache.save() ? cache : null;
    }

    // The download service is not in the build yet: these start and stop nothing.
    public static void start(Context context) {
    }

    public static void startCacheService(Context context) {
    }

    public static void startDownload(Context context) {
    }

    public static void stopDownload(Context context, String sid, String pid) {
    }

    public static void deleteCache(List<String> pids) {
    }
}
