// Stand-in for the APS AdMob adapter's interstitial custom event
// (com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent): AdMob mediation would run it with the DTBAdUtil
// extras. The InterstitialAd stand-in mediates nothing, so the class serves only as the key of those extras
// in the AdRequest.
package com.amazon.admob_adapter;

public class APSAdMobCustomInterstitialEvent {
}
