/*
 * Manages the offline cache queue, which is kept as DownloadCacheView rows: state 1 means waiting,
 * 3 failed and 4 paused. Screens queue episodes with createCache and then call startCacheService.
 * stopDownload starts the service again when the row it is downloading has changed. The class also
 * deletes episode folders and keeps a single notification (id 1) on a low-importance channel,
 * which counts the waiting episodes while none is downloading. The mobile-data flag lives only in
 * memory, so it is false again at each process start.
 */
package com.brirenix.hanju.download;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.ui.services.VideoDownloadService;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The offline cache's front end: the queue (rows of state 1), the download service and its
 * notification.
 */
public class CacheManager {

    private static final int NOTICE_ID = 1;
    private static final String CHANNEL = "download";

    /** Whether downloads may run on mobile data; asked again in each run of the app. */
    private static boolean allowMobileNetwork;

    /**
     * Queues an episode (state 1) at the level: a new cache row, or the episode's row again when
     * it had failed (3) or was paused (4). Null when nothing was queued.
     */
    public static DownloadCacheView createCache(PlayItemView item, int level) {
        // Without a pid there is nothing to key the row on, so nothing is queued.
        if (item == null || item.getPid() == null) {
            return null;
        }
        // Rows are matched by pid; if several match, only the first is reused.
        List<DownloadCacheView> rows = DataSupport.where("pid = ?", item.getPid()).find(DownloadCacheView.class);
        DownloadCacheView cache = rows.isEmpty() ? new DownloadCacheView() : rows.get(0);
        // A row in any state other than 3 or 4, such as 1 (waiting), is left as it is, so queuing
        // the same episode twice still gives one row.
        if (!rows.isEmpty() && cache.getState() != 3 && cache.getState() != 4) {
            return null;
        }
        // Every field is copied again even for a reused row, so a retry picks up the episode's
        // current names and the new level.
        cache.setPid(item.getPid());
        cache.setSid(item.getSid());
        cache.setSerialNo(item.getSerialNo());
        cache.setSerialTotalNo(item.getCount());
        cache.setSeriesName(item.getSerialName());
        cache.setThumb(item.getThumb());
        cache.setLevel(level);
        cache.setState(1);
        // save() is false on a failed write; null then tells the caller that nothing was queued.
        return cache.save() ? cache : null;
    }

    /** Starts the download service on the queue. */
    public static void startCacheService(Context context) {
        context.startService(new Intent(context, VideoDownloadService.class));
    }

    /** The app is showing: downloads left waiting (say by a closed app) go on. */
    public static void init(Context context) {
        // limit(1) only tests whether any row is waiting, so a long queue is not loaded just for
        // this check.
        if (!DataSupport.where("state = ?", "1").limit(1).find(DownloadCacheView.class).isEmpty()) {
            startCacheService(context);
        }
    }

    public static void register(Activity activity) {
        init(activity);
    }

    /**
     * The caller has paused or deleted the rows: the service drops the download whose row no
     * longer waits and goes on with the queue.
     */
    public static void stopDownload(Context context, String sid, String pid) {
        // Either id matching is enough: a sid match covers a whole series, a pid match a single
        // episode. Starting the service again makes it read the queue again.
        if (StringUtils.isEqual(sid, VideoDownloadService.getDownloadingSid())
                || StringUtils.isEqual(pid, VideoDownloadService.getDownloadingPid())) {
            startCacheService(context);
        }
    }

    public static void sendServiceCommand(Context context, String key, int command) {
        // Each call delivers one Intent, carrying the command under the given extra key, to the
        // service.
        context.startService(new Intent(context, VideoDownloadService.class).putExtra(key, command));
    }

    public static void setAllowMobileNetwork(boolean allow) {
        allowMobileNetwork = allow;
    }

    public static boolean isAllowMobileNetwork() {
        return allowMobileNetwork;
    }

    /** Deletes the downloaded files of the episodes. */
    public static void deleteCache(List<String> pids) {
        for (String pid : pids) {
            // The episode's folder is the parent of its video path, so the whole folder goes,
            // including a playlist and segments fetched beside it.
            delete(new File(PlayItemView.getCacheVideoFilePath(pid)).getParentFile());
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    public static void showNotification(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Creating a channel that already exists does not
            // reset the user's settings, so doing it on every call is fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "缓存", NotificationManager.IMPORTANCE_LOW));
        }
        // The id never changes, so each call replaces the previous notice instead of adding one;
        // setOnlyAlertOnce keeps the updates silent.
        manager.notify(NOTICE_ID, new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text).setOnlyAlertOnce(true).build());
    }

    /** After a download ended: when none runs but episodes still wait, the notice says how many. */
    public static void refreshNotification(Context context) {
        int waiting = DataSupport.where("state = ?", "1").find(DownloadCacheView.class).size();
        // With 3 rows waiting and nothing downloading, the text reads "3集等待缓存". While a download
        // runs, the current notice is left as it is.
        if (VideoDownloadService.getDownloadingPid() == null && waiting > 0) {
            showNotification(context, context.getString(R.string.app_name), waiting + "集等待缓存");
        }
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTICE_ID);
    }
}
