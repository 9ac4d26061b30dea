package com.brirenix.hanju.ui.services;

/**
 * The download service. Only what the cache screens read is here so far: nothing downloads yet.
 */
public class VideoDownloadService {

    /** The pid being downloaded, or null. */
    public static String getDownloadingPid() {
        return null;
    }
}
