/*
 * Stand-in for the IronSource mediation SDK (an ad service, not rebuilt here): the app only
 * reports its activities' resume and pause.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {

    private static Activity resumedActivity;

    private IronSource() {
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) resumedActivity = null;
    }
}
