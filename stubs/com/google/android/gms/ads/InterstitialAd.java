/*
 * Stand-in for Google Mobile Ads' InterstitialAd (see MobileAds): an ad loads when the device is
 * online, and show() reports it opened and closed at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = MobileAds.isOnline(context);
        if (adListener == null) return;
        if (loaded) adListener.onAdLoaded();
        else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        // An ad is shown once.
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
