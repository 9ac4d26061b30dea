/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): binds the library to
 * the app's context, written from the app's one caller. It keeps the application context.
 */
package com.baoyun.common.helper;

import android.app.Activity;
import android.content.Context;

public class ContextBinder {

    private static final ContextBinder INSTANCE = new ContextBinder();

    private Context context;

    public static ContextBinder getInstance() {
        return INSTANCE;
    }

    public void bind(Activity activity) {
        context = activity.getApplicationContext();
    }
}
