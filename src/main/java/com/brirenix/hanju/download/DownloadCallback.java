/*
 * Called on DownloadWorker's own thread, not the main thread. Exactly one of the last three
 * methods ends each run.
 */
package com.brirenix.hanju.download;

/**
 * What a DownloadWorker reports: onDownloadComplete is called when the file is complete,
 * onDownloadCancelled when the worker was cancelled.
 */
interface DownloadCallback {

    void onProgress(long loaded, long total);

    void onDownloadFailed();

    void onDownloadComplete();

    void onDownloadCancelled();
}
