// Stand-in for Amazon Publisher Services' interstitial events (com.amazon.device.ads.DTBAdInterstitialListener).
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener extends DTBAdListener {
    /** Only video interstitials report it; the stand-in serves none. */
    default void onVideoCompleted(View view) {
    }
}
