// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): no ad service is reached.
// A load answers "no fill" on the main thread, unless a test's serveNextLoad() hands it a banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static boolean fillNextLoad;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** Test-facing: the next load of any AdView fills. */
    public static void serveNextLoad() {
        fillNextLoad = true;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A filled banner takes its size's height, reports loaded and its impression, and reports opened
     * when tapped. Nothing is reported after destroy().
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final boolean filled = fillNextLoad;
        fillNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) return;
            if (!filled) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN));
                return;
            }
            setMinimumHeight(adSize.getHeightInPixels(getContext()));
            // A tap reports only onAdOpened; the SDK also reports onAdClicked for a tap and
            // onAdClosed when the user returns to the app, and this stub never calls either.
            setOnClickListener(view -> adListener.onAdOpened());
            adListener.onAdLoaded();
            adListener.onAdImpression();
        });
    }

    /** The stand-in has no refresh timer or media to pause. */
    public void pause() {
    }

    /** Nothing was paused. */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        setOnClickListener(null);
    }
}
