/*
 * run fetches on whatever thread calls it and sends an optional Cookie header. It reports every
 * chunk written to onProgress on that same thread. It ends with onComplete after the temporary
 * file is renamed over the target, or with onError after the temporary file is deleted.
 */
package com.brirenix.hanju.tv_library.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL into a file. The bytes go to a temporary file that is renamed at the end, so a
 * broken download never leaves a file that looks complete.
 */
public class DownloadTask implements Runnable {

    public interface Listener {
        void onProgress(long downloaded, long total);

        void onComplete();

        void onError(String reason);
    }

    private final String url;
    private final String path;
    private final String cookie;
    private final Listener listener;

    public DownloadTask(String url, String path, String cookie, Listener listener) {
        this.url = url;
        this.path = path;
        this.cookie = cookie;
        this.listener = listener;
    }

    @Override
    public void run() {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            // getAbsoluteFile gives a relative path a parent. The mkdirs result is not checked, so
            // a directory that cannot be made shows up as an error from FileOutputStream.
            target.getAbsoluteFile().getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // Any status outside 200..299, such as 404, ends the run with the reason "HTTP 404".
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length, so listeners must check total before dividing by
            // it.
            long total = conn.getContentLength();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                }
            } finally {
                out.close();
                in.close();
            }
            // renameTo returns false instead of throwing, so the failure is turned into an
            // exception to reach onError.
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("cannot write " + path);
            }
            listener.onComplete();
        } catch (Exception e) {
            // Runs for every failure, including a status failure before any temp file exists,
            // where delete simply has nothing to remove.
            temp.delete();
            // String.valueOf turns a null message into "null".
            listener.onError(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
