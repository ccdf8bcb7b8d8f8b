// Stand-in for Amazon Publisher Services' banner view (com.amazon.device.ads.DTBAdView): renders nothing, but
// reports a bid as loaded and seen on the main thread, and opened when tapped.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;
    private boolean destroyed;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /** An empty bid fails to load. Nothing is reported after destroy(). */
    public void fetchAd(final String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(bidInfo)) {
                listener.onAdFailed(this);
                return;
            }
            setOnClickListener(view -> {
                listener.onAdClicked(this);
                listener.onAdOpen(this);
            });
            listener.onAdLoaded(this);
            listener.onImpressionFired(this);
        });
    }

    public void destroy() {
        destroyed = true;
        setOnClickListener(null);
    }
}
