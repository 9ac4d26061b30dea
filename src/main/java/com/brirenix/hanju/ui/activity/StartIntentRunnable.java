/*
 * Confirm action of the first-use prompt: it clears the first-use flag so later events launch
 * directly, starts the intent and finishes the video activity.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Intent;

import com.brirenix.hanju.tv_library.Prefs;

class StartIntentRunnable implements Runnable {
	final VideoTestActivity activity;
	final Intent intent;

	StartIntentRunnable(VideoTestActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		Prefs.putBoolean("is_first_use_baiduyun", false);
		activity.startActivity(intent);
		activity.finish();
	}
}
