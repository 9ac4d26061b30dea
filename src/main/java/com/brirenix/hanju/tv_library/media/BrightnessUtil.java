/*
 * Reads and sets one activity's window brightness on a 0..255 scale. Setting it changes only the
 * window, never the system setting.
 */
package com.brirenix.hanju.tv_library.media;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness 0..255 of one window: read from the window, else from the system setting.
 */
class BrightnessUtil {

    static int getBrightness(Activity activity) {
        float own = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means the window follows the system. Otherwise the 0..1 fraction
        // is scaled, so 0.5 gives 127.
        if (own >= 0) {
            return (int) (own * 255);
        }
        // 128 is returned when the system has no brightness setting.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamped to 1..255 first, so 300 gives 1.0f and 0 gives 1/255.
        lp.screenBrightness = Math.max(1, Math.min(brightness, 255)) / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
