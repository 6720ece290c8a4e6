/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
 * Interstitials load whenever the device is online; banners show nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class MobileAds {

    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    /** The real SDK needs the network to fetch an ad. */
    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
