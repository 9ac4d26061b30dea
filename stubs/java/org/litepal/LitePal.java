// A small stand-in for the LitePal library (not served by any registry), written from the app's callers.
package org.litepal;

import android.content.Context;

/** Entry point: the application calls {@link #initialize(Context)} once in onCreate. */
public final class LitePal {
    private static volatile Context context;

    private LitePal() {
    }

    /** Remembers the application context; the database (named in assets/litepal.xml) opens on first use. */
    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** The context given to {@link #initialize(Context)}, or null before it. */
    public static Context getContext() {
        return context;
    }
}
