// Stand-in for Amazon Publisher Services' AdMob helpers (com.amazon.device.ads.DTBAdUtil): the extras bundle
// the APS AdMob adapter reads its slot from.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    public static final String ADMOB_SLOTUUID_KEY = "amazon_custom_event_slot_uuid";
    public static final String ADMOB_WIDTH_KEY = "amazon_custom_event_width";
    public static final String ADMOB_HEIGHT_KEY = "amazon_custom_event_height";

    public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height) {
        Bundle bundle = new Bundle();
        bundle.putString(ADMOB_SLOTUUID_KEY, slotUUID);
        bundle.putInt(ADMOB_WIDTH_KEY, width);
        bundle.putInt(ADMOB_HEIGHT_KEY, height);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString(ADMOB_SLOTUUID_KEY, slotUUID);
        return bundle;
    }
}
