// Stand-in for Amazon Publisher Services' SDK registration (com.amazon.device.ads.AdRegistration): keeps the
// app key and MRAID settings, for a test to read.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private static String appKey;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy = MRAIDPolicy.AUTO_DETECT;

    private AdRegistration() {
    }

    /**
     * The context is ignored here, whereas the APS SDK uses it to start up.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
        if (instance == null) instance = new AdRegistration();
        return instance;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static synchronized String[] getMRAIDSupportedVersions() {
        return mraidSupportedVersions;
    }

    public static synchronized void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static synchronized MRAIDPolicy getMRAIDPolicy() {
        return mraidPolicy;
    }
}
