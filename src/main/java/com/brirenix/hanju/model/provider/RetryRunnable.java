/*
 * Runs on its own thread, sleeps two seconds, then reposts the failed detail event while its count
 * allows.
 */
package com.brirenix.hanju.model.provider;

import de.greenrobot.event.EventBus;

class RetryRunnable implements Runnable {

    private final DetailErrorListener listener;

    RetryRunnable(DetailErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            listener.event.retryCount ++;
            // The count starts at 0, so reposts happen at counts 1 to 3: four requests in all.
            if (listener.event.retryCount < 4) {
                EventBus.getDefault().post(listener.event);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
