// Stand-in for the APS AdMob adapter's banner custom event (com.amazon.admob_adapter.APSAdMobCustomBannerEvent):
// AdMob mediation would run it with the DTBAdUtil extras. The AdView stand-in mediates nothing, so the
// class serves only as the key of those extras in the AdRequest.
package com.amazon.admob_adapter;

public class APSAdMobCustomBannerEvent {
}
