/*
 * Opens a resolved video according to the server's mode: a message for rescode 10301, the in-app
 * player for mode 0, the in-app browser for mode 1, or an external browser for mode 2.
 * findBrowserActivity picks the first activity that handles a plain web URL, used for mode 2.
 */
package com.brirenix.hanju.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brirenix.hanju.model.bean.SvrVideoSource;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.ui.activity.BrowserActivity;
import com.brirenix.hanju.ui.activity.VideoTestActivity;

import java.util.List;

import org.litepal.crud.DataSupport;

public class VideoLauncher {

    /**
     * params must be non-null and hold the sid, plus seriesNo for mode 0; any other mode does
     * nothing.
     */
    public static void launchVideo(Activity activity, SvrVideoSource videoSource, Bundle params) {
        if (videoSource.getRescode() == 10301) {
            Toast.makeText(activity, videoSource.getShowMsg(), Toast.LENGTH_LONG).show();
        } else {
            switch (videoSource.getMode()) {
                case 0:
                    Intent playerIntent = new Intent();
                    // The player gets only the sid and seriesNo; the play item in videoSource is
                    // not passed on.
                    playerIntent.putExtra("sid", params.getString("sid"));
                    playerIntent.putExtra("seriesNo", params.getInt("seriesNo"));
                    playerIntent.setClass(activity, VideoTestActivity.class);
                    activity.startActivity(playerIntent);
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(activity, BrowserActivity.class);
                    intent.putExtra("url", videoSource.getPlayItem().getSrcUrl());
                    String sid = params.getString("sid");
                    // A null sid is queried as an empty string; with no matching series, source
                    // and title stay empty.
                    List<SeriesView> series = DataSupport.where("sid = ?", sid == null ? "" : sid).find(SeriesView.class);
                    String source = "";
                    String title = "";
                    if (series != null && series.size() > 0) {
                        source = series.get(0).getSource();
                        title = series.get(0).getName();
                    }
                    intent.putExtra("src", source);
                    intent.putExtra("title", title);
                    activity.startActivity(intent);
                    break;
                case 2:
                    try {
                        Intent playIntent = new Intent();
                        playIntent.setAction(Intent.ACTION_VIEW);
                        // When no browser resolves, the null result makes reading packageName
                        // throw, and the catch shows the short toast.
                        ActivityInfo activityInfo = findBrowserActivity(activity);
                        playIntent.setData(Uri.parse(videoSource.getPlayItem().getSrcUrl()));
                        playIntent.setClassName(activityInfo.packageName, activityInfo.name);
                        activity.startActivity(playIntent);
                    } catch (Exception e) {
                        Toast.makeText(activity, "\u6ca1\u6709\u627e\u5230\u6d4f\u89c8\u5668\u5e94\u7528", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public static ActivityInfo findBrowserActivity(Context context) {
        Intent baseIntent = new Intent(Intent.ACTION_VIEW);
        baseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        baseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Any http URL is enough to find activities that handle web links.
        baseIntent.setDataAndType(Uri.parse("http://"), null);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolves = pm.queryIntentActivities(baseIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        // Returns the first match from the package manager, or null when none exists.
        return resolves.size() > 0 ? resolves.get(0).activityInfo : null;
    }

}
