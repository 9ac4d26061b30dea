/*
 * Resolves two directories under the app's private files directory when the class is first loaded,
 * creating them if needed, and keeps their absolute paths in static strings.
 */
package com.brirenix.hanju.model.cache;

import com.baoyun.common.config.AppConfig;

import java.io.File;

/**
 * Where the downloaded scripts and the offline videos are kept.
 */
public class CacheConfig {

    public static String templateDir = dir("template");

    public static String cacheDir = dir("video_cache");

    private static String dir(String name) {
        File dir = new File(AppConfig.getInstance().getContext().getFilesDir(), name);
        // The mkdirs result is not checked; an existing directory is fine, and the path is
        // returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
