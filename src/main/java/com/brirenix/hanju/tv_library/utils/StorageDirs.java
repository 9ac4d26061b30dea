/*
 * Both methods read the context from AppConfig on every call and return null while it has none.
 * The download folder lives under the app's private files folder and is created on demand.
 */
package com.brirenix.hanju.tv_library.utils;

import android.content.Context;

import com.baoyun.common.config.AppConfig;

import java.io.File;

/**
 * The app's folders for temporary files and for downloads; null when they cannot be had.
 */
public class StorageDirs {

    public static File getCacheDir() {
        Context context = AppConfig.getInstance().getContext();
        return context == null ? null : context.getCacheDir();
    }

    public static File getDownloadDir() {
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "download");
        // An existing directory is reused. If mkdirs fails, for example because a plain file
        // already holds the name download, the result is null.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
