/*
 * Opens the app store page for one fixed package id, and finishes the video activity only if that
 * launch succeeded.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class OpenMarketRunnable implements Runnable {

	final VideoTestActivity activity;

	OpenMarketRunnable(VideoTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.baidu.netdisk"));
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
			// startActivity throws when nothing handles market URIs; the toast reports this and
			// the activity stays open.
			Toast.makeText(activity, "没有发现应用市场，请先安装", Toast.LENGTH_SHORT)
				.show();
		}
	}
}
