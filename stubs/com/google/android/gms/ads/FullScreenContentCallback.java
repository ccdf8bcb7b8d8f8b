// Stand-in for Google Mobile Ads' full-screen ad events (com.google.android.gms.ads.FullScreenContentCallback).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /**
     * The SDK declares more show-error codes; only this one is declared here.
     */
    public static final int ERROR_CODE_AD_REUSED = 1;

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
