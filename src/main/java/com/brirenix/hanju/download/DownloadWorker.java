/*
 * Runs one episode's download on its own thread and then reports exactly one outcome. run chooses
 * between a single file and a local playlist. fetchSegments fetches the segments in order and
 * rewrites each segment line to a local seg0.ts, seg1.ts, and so on. fetch runs DownloadTask
 * synchronously and adds each file's length to done. DownloadTask reports back through onProgress
 * and onError, which work with the flags failed and cancelled; cancel may be called from another
 * thread, which is why cancelled is volatile.
 */
package com.brirenix.hanju.download;

import android.content.ContentValues;
import android.content.Context;

import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.tv_library.download.DownloadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.litepal.crud.DataSupport;

/**
 * Fetches one episode on its own thread into CacheConfig.cacheDir/pid/: a media URL becomes
 * video.mp4; the segments of a local .m3u8 playlist are fetched beside it and the playlist, pointed
 * at them, is written last as m3u8.m3u8, so the file playback looks for is only there when
 * complete. The row's cachePath is set when done.
 */
class DownloadWorker extends Thread implements DownloadTask.Listener {

    private final String pid;
    private final String source;
    private final DownloadCallback callback;
    private volatile boolean cancelled;
    private boolean failed;
    /** Bytes of the files fetched so far, and how many files come after the current one. */
    private long done;
    private int left;
    private int percent = -1;

    DownloadWorker(Context context, String sid, String pid, String source, String srcSiteKey, DownloadCallback callback) {
        this.pid = pid;
        this.source = source;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String path = PlayItemView.getCacheVideoFilePath(pid);
        try {
            // Only a source that is an existing local .m3u8 file is treated as a playlist; a
            // remote .m3u8 URL takes the single-file branch.
            if (source.endsWith(".m3u8") && new File(source).isFile()) {
                path = fetchSegments();
            } else {
                fetch(source, path);
            }
        } catch (Exception e) {
            // Any exception counts as failure, including the IOException that fetchSegments throws
            // when it stops early.
            failed = true;
        }
        // Cancellation is checked before failure because a cancel also makes DownloadTask report
        // an error, which sets failed.
        if (cancelled) {
            callback.onDownloadCancelled();
        } else if (failed) {
            callback.onDownloadFailed();
        } else {
            ContentValues values = new ContentValues();
            values.put("cachePath", path);
            // cachePath is written here only after success, so a path is set for a finished
            // download.
            DataSupport.updateAll(DownloadCacheView.class, values, "pid=?", pid);
            callback.onDownloadComplete();
        }
    }

    private String fetchSegments() throws Exception {
        String playlist = PlayItemView.getCacheM3u8FilePath(pid);
        File dir = new File(playlist).getParentFile();
        StringBuilder text = new StringBuilder();
        // A first pass counts the segments so progress can estimate the files still to come; the
        // whole playlist is held in memory.
        BufferedReader reader = new BufferedReader(new FileReader(source));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            text.append(line).append('\n');
            // Lines that are blank or start with # are tags or spacing; every other line is a
            // segment URL. A playlist with three such lines gives left = 3.
            left += line.trim().isEmpty() || line.startsWith("#") ? 0 : 1;
        }
        reader.close();
        StringBuilder local = new StringBuilder();
        int index = 0;
        for (String line : text.toString().split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String segment = new File(dir, "seg" + index++ + ".ts").getAbsolutePath();
                // Decremented before the fetch, so left counts the segments after this one, as
                // onProgress expects: with 3 segments it reads 2, 1, 0.
                left--;
                fetch(line.trim(), segment);
                // The playlist line now names the local file instead of the remote URL.
                line = segment;
            }
            local.append(line).append('\n');
        }
        // Written under a temp name and then renamed, so m3u8.m3u8 never exists half-written.
        File temp = new File(playlist + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        out.write(local.toString().getBytes("UTF-8"));
        out.close();
        // fetch stops silently once a flag is set, so the flags are checked here; throwing keeps
        // the playlist from being put in place.
        if (failed || cancelled || !temp.renameTo(new File(playlist))) {
            throw new java.io.IOException("playlist not written");
        }
        return playlist;
    }

    private void fetch(String url, String path) {
        // After a failure or a cancel, the remaining files are skipped instead of fetched.
        if (!failed && !cancelled) {
            new DownloadTask(url, path, null, this).run();
            done += new File(path).length();
        }
    }

    /** The whole is guessed from the current file's size until the last one. */
    @Override
    public void onProgress(long downloaded, long length) {
        if (cancelled) {
            // DownloadTask drops the partial file and reports an error.
            throw new IllegalStateException("cancelled");
        }
        // Assumes each remaining file is as large as the current one. With done = 10 MB, a 2 MB
        // file 1 MB in, and left = 4: total = 10 + 2 × 5 = 20 MB, so the percent is 100 × 11 / 20
        // = 55. Math.max covers a length that is unknown or smaller than the bytes read.
        long total = done + Math.max(length, downloaded) * (left + 1);
        int now = (int) (100 * (done + downloaded) / total);
        // Only whole-percent changes are passed on, so the callback is not called for every
        // buffer.
        if (now != percent) {
            percent = now;
            callback.onProgress(done + downloaded, total);
        }
    }

    /**
     * Nothing to do here: fetch carries on once DownloadTask.run returns.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(String reason) {
        // Only sets the flag. fetch then skips further files, and run reports the failure.
        failed = true;
    }
}
