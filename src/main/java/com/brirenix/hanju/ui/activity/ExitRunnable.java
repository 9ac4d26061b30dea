/*
 * Finishes the video activity when run; it is the refusal action of the install prompt.
 */
package com.brirenix.hanju.ui.activity;

class ExitRunnable implements Runnable {
	final VideoTestActivity activity;

	ExitRunnable(VideoTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
