// Stand-in for Google Mobile Ads' SDK-wide settings (com.google.android.gms.ads.MobileAds): no ad service
// or mediation adapter exists to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /** Loads work without it: the stand-in has no adapters or service connection to set up. */
    public static void initialize(Context context) {
    }

    /** The stand-in plays no ad video or sound, so there is nothing to mute. */
    public static void setAppMuted(boolean muted) {
    }
}
