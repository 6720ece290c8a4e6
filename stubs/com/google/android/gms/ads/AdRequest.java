/*
 * Stand-in for Google Mobile Ads' AdRequest (see MobileAds).
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The real SDK's code for an ad that could not be fetched for lack of network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
