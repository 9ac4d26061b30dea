/*
 * Stand-in for the runtime code loader the launch screen starts (com.dexloader, not served). It
 * loads nothing: all of the app's code is in the build.
 */
package com.dexloader;

import android.content.Context;

public class ShellLoader {

    public static void loadDexAsync(Context context) {
    }
}
