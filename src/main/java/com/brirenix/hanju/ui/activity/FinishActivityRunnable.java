/*
 * Finishes the video activity when run; it is the first-button action of the first-use prompt.
 */
package com.brirenix.hanju.ui.activity;

class FinishActivityRunnable implements Runnable {

	final VideoTestActivity activity;

	FinishActivityRunnable(VideoTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
