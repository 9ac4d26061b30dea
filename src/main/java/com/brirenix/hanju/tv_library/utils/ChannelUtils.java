/*
 * Looks up the CHANNEL entry in the app's manifest meta-data and returns it as text. It falls back
 * to "official" when the entry is absent or the package info cannot be read.
 */
package com.brirenix.hanju.tv_library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel the app was published through, from the manifest's meta-data CHANNEL.
 */
public class ChannelUtils {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf because Android stores a meta-data value that looks numeric as a
                // number, not a String.
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
        }
        return "official";
    }
}
