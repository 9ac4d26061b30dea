/*
 * Both paths create a DownloadTask on a new plain thread, so every callback runs on that thread,
 * not the main one. start reads url, savePath and cookie when it is called. It adapts the task's
 * listener to FileDownloadListener and drops progress.
 */
package com.brirenix.hanju.tv_library.download;

import android.content.Context;

/**
 * Downloads a file on its own thread: either at once with the static download, or set up with a
 * URL, save path and cookie and then started.
 */
public class FileDownloader {

    public interface FileDownloadListener {
        void onFileReady(String path);

        void onDownloadError(boolean baiduYun, int errorCode);
    }

    private final boolean baiduYun;
    private String url;
    private String savePath;
    private String cookie;
    private FileDownloadListener listener;

    /**
     * baiduYun is kept only to be passed back unchanged in onDownloadError.
     */
    public FileDownloader(Context context, boolean baiduYun) {
        this.baiduYun = baiduYun;
    }

    /**
     * Sends no cookie and passes the caller's listener straight to the task, progress included.
     */
    public static void download(String url, String path, DownloadTask.Listener listener) {
        new Thread(new DownloadTask(url, path, null, listener)).start();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Same effect as setListener.
     */
    public void setCallback(FileDownloadListener callback) {
        setListener(callback);
    }

    /** The listener hears the saved path, or an error with the HTTP-less code 0. */
    public void start() {
        new Thread(new DownloadTask(url, savePath, cookie, new DownloadTask.Listener() {
            @Override
            public void onProgress(long downloaded, long total) {
            }

            @Override
            public void onComplete() {
                // listener and savePath are read when the download ends, so changes made after
                // start show up in the callback.
                if (listener != null) {
                    listener.onFileReady(savePath);
                }
            }

            @Override
            public void onError(String reason) {
                if (listener != null) {
                    // The task's reason text is dropped, and the code is always 0.
                    listener.onDownloadError(baiduYun, 0);
                }
            }
        })).start();
    }
}
