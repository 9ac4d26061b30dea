/*
 * Single static call that empties Glide's in-memory cache through the application context; Glide's
 * disk cache is left alone.
 */
package com.brirenix.hanju.model.cache;

import com.baoyun.common.config.AppConfig;
import com.bumptech.glide.Glide;

/**
 * Lets go of what the app holds in memory only when it moves to the background: the loaded
 * posters and thumbnails (everything else is stored as it changes).
 */
public class CacheFlusher {

    public static void flush() {
        // Glide expects clearMemory on the main thread.
        Glide.get(AppConfig.getInstance().getContext()).clearMemory();
    }
}
