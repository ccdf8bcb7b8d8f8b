/*
 * Shows an APS banner bid as a list item. loadView builds one DTBAdRequest with the configured
 * size and auto refresh set to 60, then loads it. Each successful response replaces the DTBAdView,
 * fetches the creative and scales it to the screen width. The view's callbacks then set the load
 * state and notify the listener. pause and resume control the request's auto refresh, and destroy
 * removes the view and stops the request.
 */
package com.cyronia.quickstocks;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.activity.ActivityValidator;
import app.aps.ApsErrorMapper;
import app.exchange.AdLoadState;
import app.text.StringUtils;
import app.util2.Assertions;
import app.util2.DensityUtil;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;

public class AmazonAdBanner extends AdBanner
{
    private final String slotId;
    private final int width;
    private final int height;
    private DTBAdView bannerView = null;
    private DTBAdRequest adRequest;

    public AmazonAdBanner(String slotId, int width, int height) {
        // Asserts a non-empty slot id before any field is set.
        Assertions.assertTrueWithMessage("APS SlotId is null or empty",!StringUtils.isEmpty(slotId));
        this.slotId = slotId;
        this.width = width;
        this.height = height;
    }

    /**
     * Scales the banner's width-to-height ratio up to the full screen width; e.g. 320x50 on a 411
     * dp screen gives a scale of 1.284, so 411x64.2 dp, which is then converted to pixels and
     * centred.
     */
    private LinearLayout.LayoutParams createLayoutParams(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float actualDpWidth = (float)dm.widthPixels / dm.density;
        float scaleFactor = actualDpWidth / (float)width;
        float dpHeight = scaleFactor * (float)height;
        int pxWidth = (int)DensityUtil.dpToPx(activity, actualDpWidth);
        int pxHeight = (int)DensityUtil.dpToPx(activity, dpHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pxWidth, pxHeight);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    public void destroy() {
        // Detaches and destroys the view; the nulled field makes its load and failure callbacks
        // return early.
        if(bannerView != null)
        {
            ViewGroup container = (ViewGroup)bannerView.getParent();
            if(container != null) container.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
        // Stopping the request ends its auto refresh; a later loadView builds a new one.
        if(adRequest != null)
        {
            adRequest.stop();
            adRequest = null;
        }
        loadState = AdLoadState.AS_UNINITIALIZED;
    }

    @Override
    public View loadView(final Activity activity) {
        // Only an uninitialized banner with a valid activity loads; otherwise the current view is
        // returned.
        if(loadState == AdLoadState.AS_UNINITIALIZED && ActivityValidator.isValid(activity)) {
            // The request is built once and survives repeated loads until destroy.
            if(adRequest == null) {
                adRequest = new DTBAdRequest();
                adRequest.setSizes(new DTBAdSize(width, height, slotId));
                adRequest.setAutoRefresh(60);
            }

            adRequest.loadAd(new DTBAdCallback() {
                public void onFailure(AdError adError) {
                    // Unlike the view callbacks, this runs even without a view. A failure after a
                    // successful load keeps the state at loaded.
                    if(loadState != AdLoadState.AS_LOADED) {
                        loadState = AdLoadState.AS_FAILEDTOLOAD;
                    }
                    if(listener != null) {
                        listener.onAdFailedToLoad(AmazonAdBanner.this, ApsErrorMapper.toMessage(adError));
                    }
                }

                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    // The price point is captured for the failure message of this bid's view.
                    final String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                    String bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);
                    // A refresh replaces the view of the previous bid, which is destroyed.
                    if(bannerView != null) bannerView.destroy();
                    bannerView = new DTBAdView(activity, new DTBAdBannerListener() {
                        public void onAdLoaded(View view) {
                            if(bannerView == null) return;  // check for banner still active; has been destroyed?
                            loadState = AdLoadState.AS_LOADED;

                            if(listener != null) {
                                listener.onAdLoaded(AmazonAdBanner.this);
                            }
                        }

                        public void onImpressionFired(View view) {
                            if(listener != null) {
                                listener.onAdImpression(AmazonAdBanner.this);
                            }
                        }

                        public void onAdFailed(View view) {
                            if(bannerView == null) return;  // check for banner still active; has been destroyed?
                            if(loadState != AdLoadState.AS_LOADED) {
                                loadState = AdLoadState.AS_FAILEDTOLOAD;
                            }
                            if(listener != null) {
                                listener.onAdFailedToLoad(AmazonAdBanner.this, "APSBanner failed to load bid " + slotId + ":" + pricePoint);
                            }
                        }

                        // Clicks, leaving the app and closing are not forwarded.
                        public void onAdClicked(View view) {
                        }

                        public void onAdLeftApplication(View view) {
                        }

                        public void onAdOpen(View view) {
                            if(listener != null) {
                                listener.onAdOpened(AmazonAdBanner.this);
                            }
                        }

                        public void onAdClosed(View view) {
                        }
                    });

                    // The creative is fetched from the bid info, and the view then gets layout
                    // params scaled to the current screen.
                    bannerView.fetchAd(bidInfo);
                    bannerView.setLayoutParams(createLayoutParams(activity));
                }
            });

            // The state changes as soon as the bid request starts, before any callback.
            loadState = AdLoadState.AS_LOADING_FIRST_AD;
        }

        // Returns null until the first bid succeeds, since the view is only created in onSuccess.
        // Later calls return whichever view the latest success created.
        return bannerView;
    }

    @Override
    public void pause()
    {
        super.pause();
        // Before the first loadView there is no request, so this does nothing beyond the base
        // flag.
        if(adRequest != null) {
            adRequest.pauseAutoRefresh();
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        if(adRequest != null) {
            adRequest.resumeAutoRefresh();
        }
    }
}
