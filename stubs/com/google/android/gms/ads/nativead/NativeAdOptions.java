// Stand-in for Google Mobile Ads' native ad options (com.google.android.gms.ads.nativead.NativeAdOptions):
// only the defaults are used.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
