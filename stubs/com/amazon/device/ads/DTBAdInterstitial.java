// Stand-in for Amazon Publisher Services' interstitial (com.amazon.device.ads.DTBAdInterstitial): with no
// screen of its own, a shown ad opens, is seen and closes at once, on the main thread.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    /** The view the events name; it shows nothing. */
    private final View view;
    private boolean loaded;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.listener = listener;
        view = new View(activity);
    }

    /** An empty bid fails to load. */
    public void fetchAd(final String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(bidInfo);
            if (loaded) listener.onAdLoaded(view);
            else listener.onAdFailed(view);
        });
    }

    /** Only a loaded ad shows. */
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded) return;
            listener.onAdOpen(view);
            listener.onImpressionFired(view);
            listener.onAdClosed(view);
        });
    }
}
