/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): the monitor the home
 * screen attaches itself to, written from the app's one caller. It keeps the attached activity
 * while it lives.
 */
package com.baoyun.common.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityMonitor {

    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private WeakReference<Activity> attached = new WeakReference<Activity>(null);

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        attached = new WeakReference<Activity>(activity);
    }
}
