/*
 * Calls the welcome screen's navigateNext when run, after the delay set in onCreate.
 */
package com.brirenix.hanju.ui.activity;

class WelcomeNavigateRunnable implements Runnable {

	final WelcomeActivity activity;

	WelcomeNavigateRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.navigateNext();
	}

}
