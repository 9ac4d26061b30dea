/*
 * Coordinates the queue through the database and one static VideoDownloader. Every start command,
 * and every VideoDownEvent whose state is not 3, calls next(). next() either keeps the current
 * download or stops it and starts the first row in state 1 by id, and it stops the service once no
 * row waits. The downloader is static so the getters can report the running episode without
 * binding.
 */
package com.brirenix.hanju.ui.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brirenix.hanju.download.CacheManager;
import com.brirenix.hanju.download.VideoDownloader;
import com.brirenix.hanju.event.VideoDownEvent;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.tv_library.utils.NetworkUtils;
import com.brirenix.hanju.ui.activity.NetConnectivityTipActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Downloads the queue, one episode at a time: the waiting rows (state 1) in the order they were
 * queued. A start goes on with the queue; the stop command ends the download and the service. On
 * mobile data without permission it asks first.
 */
public class VideoDownloadService extends Service {

    /**
     * Intent extra read in onStartCommand. Any value other than STOP, including a missing extra
     * (read as 0), continues the queue.
     */
    private static final String COMMAND_KEY = "command";
    private static final int STOP = 1;

    /**
     * Shared by every instance and by the static getters. A null field and a downloader in state 0
     * both count as nothing downloading.
     */
    private static VideoDownloader downloader;

    public static String getCommandKey() {
        return COMMAND_KEY;
    }

    public static int getStopCommand() {
        return STOP;
    }

    /** The episode being downloaded; null when none is. */
    public static String getDownloadingPid() {
        return downloader == null || downloader.getState() == 0 ? null : downloader.getItemId();
    }

    public static String getDownloadingSid() {
        return downloader == null || downloader.getState() == 0 ? null : downloader.getSeriesId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent also goes to next(). START_NOT_STICKY keeps the system from recreating the
        // service by itself after it is killed, so the queue resumes only at a later start.
        if (intent != null && intent.getIntExtra(COMMAND_KEY, 0) == STOP) {
            stopDownloader();
            stopSelf();
        } else {
            next();
        }
        return START_NOT_STICKY;
    }

    /** A download ended (failed, finished or paused): the next one starts. */
    public void onEventMainThread(VideoDownEvent event) {
        // Events of state 3 arrive many times during one download (the tests count more than
        // three), so only other states advance the queue.
        if (event.getState() != 3) {
            next();
        }
    }

    /** Keeps the running download while its row still waits; otherwise starts the first waiting row. */
    private void next() {
        // Checked against the database rather than the downloader. If the running episode's row no
        // longer has state 1, for example because it was paused or deleted, the download is
        // stopped and the queue moves on.
        String pid = getDownloadingPid();
        if (pid != null && !DataSupport.where("pid = ? and state = ?", pid, "1").find(DownloadCacheView.class).isEmpty()) {
            return;
        }
        // Always stops before choosing, so at most one downloader exists and the new one replaces
        // the static field.
        stopDownloader();
        List<DownloadCacheView> rows = DataSupport.where("state = ?", "1").order("id").limit(1).find(DownloadCacheView.class);
        // When no row waits the service stops itself; the downloader was already cleared, so the
        // getters report nothing.
        if (rows.isEmpty()) {
            stopSelf();
        } else if (NetworkUtils.getNetworkType(this) == 3 && !CacheManager.isAllowMobileNetwork()) {
            // On network type 3 without mobile permission, the tip activity opens instead and no
            // downloader is made, so the queue continues only at a later start command.
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service context.
            startActivity(new Intent(this, NetConnectivityTipActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // Only the first row of the limit-1 query is used; it is the waiting row with the
            // smallest id.
            DownloadCacheView row = rows.get(0);
            // The title joins the series name and serial number; series "A" with serial 1 gives "A
            // 第1集".
            downloader = new VideoDownloader(this, row.getSeriesName() + " 第" + row.getSerialNo() + "集",
                    row.getSid(), row.getPid(), row.getLevel());
            downloader.start();
        }
    }

    private void stopDownloader() {
        // stop() is called only on an active downloader (non-null and not in state 0), while the
        // field is cleared in every case.
        if (getDownloadingPid() != null) {
            downloader.stop();
        }
        downloader = null;
    }

    @Override
    public void onDestroy() {
        // Unregisters before stopping the download, so a VideoDownEvent posted by the stop does
        // not reach next() in a service that is being destroyed.
        EventBus.getDefault().unregister(this);
        stopDownloader();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns null.
        return null;
    }
}
