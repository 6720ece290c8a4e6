/*
 * Creates a medium-rectangle AdView for the given ad unit, makes it the container's only child and
 * starts an ad request at once. Loading then runs asynchronously in the Mobile Ads SDK.
 */
package com.telrania.groom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads a native ad of the given unit into the given container.
 */

public class NativeAdLoader {

    private final AdView adView;

    public NativeAdLoader(LayoutInflater inflater, Context context, LinearLayout container, String adUnitId) {
        adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
