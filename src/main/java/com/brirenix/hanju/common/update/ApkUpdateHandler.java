/*
 * Checks for an update by sending the installed versionCode and the channel to AppVersionRequest.
 * Given an ApkUpdateResult, it downloads that APK into the cache directory and opens the system
 * installer on it through a FileProvider URI. checkUpdate returns nothing itself, so handle must
 * be called with the result that the check later delivers.
 */
package com.brirenix.hanju.common.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.net.AppVersionRequest;
import com.brirenix.hanju.tv_library.Update.bean.ApkUpdateResult;
import com.brirenix.hanju.tv_library.download.FileDownloader;
import com.brirenix.hanju.tv_library.utils.ChannelUtils;

import java.io.File;

/**
 * Asks the server for a newer version, and fetches and installs the one the user accepts.
 */
public class ApkUpdateHandler {

    /** The answer arrives as an ApkUpdateResult event. */
    public static void checkUpdate() {
        AppVersionRequest.requestVersion(getLocalVersionCode(),
                ChannelUtils.getChannel(MyApplication.getInstance()));
    }

    public static int getLocalVersionCode() {
        Context context = MyApplication.getInstance();
        try {
            // Any failure to read the package info gives 0 instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Downloads the APK and hands it to the system installer. */
    public static void handle(ApkUpdateResult result) {
        final Context context = MyApplication.getInstance();
        // Gives a path such as cache/update/hanju-42.apk for versionCode 42, so each version gets
        // its own file name.
        File file = new File(new File(context.getCacheDir(), "update"),
                "hanju-" + result.getVersionCode() + ".apk");
        FileDownloader downloader = new FileDownloader(context, false);
        downloader.setUrl(result.getUrl());
        downloader.setSavePath(file.getAbsolutePath());
        downloader.setListener(new FileDownloader.FileDownloadListener() {
            @Override
            public void onFileReady(String path) {
                // The authority must match a FileProvider registered as packageName +
                // ".fileprovider", and the file must lie under that provider's paths, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is needed because the context is the Application, not an Activity; the
                // read grant lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }

            @Override
            public void onDownloadError(boolean baiduYun, int errorCode) {
            }
        });
        downloader.start();
    }
}
