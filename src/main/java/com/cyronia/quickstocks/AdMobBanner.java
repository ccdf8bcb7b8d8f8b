/*
 * Shows an AdMob adaptive banner as a list item. loadView creates the AdView sized to the screen
 * width, then sends either a plain request or one routed through the APS custom banner event, and
 * moves the state to loading. The ad listener later moves the state to loaded or failed and
 * forwards events. pause and resume pass through to the AdView. destroy removes the view and
 * resets the state, so the next loadView starts a fresh request.
 */
package com.cyronia.quickstocks;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import app.activity.ActivityValidator;
import app.admob.AdRequestFactory;
import app.exchange.AdLoadState;
import app.text.StringUtils;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.device.ads.DTBAdUtil;

public class AdMobBanner extends AdBanner
{
    private final String adUnitId;
    private AdView bannerView = null;
    private final String apsSlotId;

    public AdMobBanner(String adUnitId, String apsSlotId) {
        this.adUnitId = adUnitId;
        // An empty slot id becomes null, so the request choice below needs a single null test.
        this.apsSlotId = StringUtils.isEmpty(apsSlotId) ? null : apsSlotId;
    }

    /**
     * Converts the screen width to dp for the anchored adaptive size; e.g. 1080 px at density
     * 2.625 gives 411.4 dp, which is cast to 411.
     */
    private AdSize createAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;
        float dpWidth = dm.widthPixels / density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int)dpWidth);
    }

    @Override
    public void destroy() {
        // Detaches the view from any parent before destroying it. The listener callbacks test this
        // field and return early while it is null.
        if(bannerView != null)
        {
            ViewGroup container = (ViewGroup)bannerView.getParent();
            if(container != null) container.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
        loadState = AdLoadState.AS_UNINITIALIZED;
    }

    @Override
    public View loadView(final Activity activity) {
        // Only an uninitialized banner with a valid activity starts a request; in any other state
        // the current view, possibly null, is returned unchanged.
        if(loadState == AdLoadState.AS_UNINITIALIZED && ActivityValidator.isValid(activity)) {
            if(bannerView == null) {
                bannerView = new AdView(activity);
                bannerView.setAdUnitId(adUnitId);

                AdSize adSize = createAdSize(activity);
                bannerView.setAdSize(adSize);
            }
            // With an APS slot id, the request goes through the APS custom banner event with a
            // fixed 320x50 bundle. Otherwise a plain request is sent.
            AdRequest adRequest = null != apsSlotId
                    ? AdRequestFactory.createWithCustomEvent(activity, null,
                            APSAdMobCustomBannerEvent.class,
                            DTBAdUtil.createAdMobBannerRequestBundle(apsSlotId, 320, 50))
                    : AdRequestFactory.create(activity, null);

            // Each request installs a new listener in place of the earlier one.
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if(bannerView == null) return;  // check for banner still active; has been destroyed?
                    loadState = AdLoadState.AS_LOADED;
                    if(listener != null) {
                        listener.onAdLoaded(AdMobBanner.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if(bannerView == null) return;  // check for banner still active; has been destroyed?
                    // A failure after a successful load, such as on a later refresh, leaves the
                    // state at loaded, but the listener is still told.
                    if(loadState != AdLoadState.AS_LOADED)
                    {
                        loadState = AdLoadState.AS_FAILEDTOLOAD;
                    }
                    if(listener != null) {
                        listener.onAdFailedToLoad(AdMobBanner.this, AdRequestFactory.toErrorString(loadAdError));
                    }
                }

                @Override
                public void onAdImpression() {
                    if(listener != null) {
                        listener.onAdImpression(AdMobBanner.this);
                    }
                }

                @Override
                public void onAdOpened() {
                    if(listener != null) {
                        listener.onAdOpened(AdMobBanner.this);
                    }
                }
            });

            bannerView.loadAd(adRequest);
            // The state moves to loading right after the request is sent, so repeated loadView
            // calls do not resend it.
            loadState = AdLoadState.AS_LOADING_FIRST_AD;
        }

        return bannerView;
    }

    @Override
    public void pause()
    {
        // The base flag is set even when no view has been created yet.
        super.pause();
        if(bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        if(bannerView != null) {
            bannerView.resume();
        }
    }
}
