package com.brirenix.hanju.tv_library.media;

/**
 * The current time in whole seconds since the epoch.
 */
class TimeUtil {

    static int currentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
