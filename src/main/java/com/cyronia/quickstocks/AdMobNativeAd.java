/*
 * Shows an AdMob native ad as a list item with a scrolling news-ticker body and refreshes it on a
 * main-thread timer. loadView builds the AdLoader and inflates the row layout once, then requests
 * an ad. onNativeAdLoaded swaps in the new ad, and populateAdView fills the row and schedules the
 * next refresh with a delay based on whether the media has video. Failures also schedule a
 * refresh. pause cancels a pending refresh, and resume reposts it relative to the last load.
 * Ticker visibility and speed follow the user's preferences through the shared-preference
 * listener.
 */
package com.cyronia.quickstocks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import app.activity.ActivityValidator;
import app.admob.AdRequestFactory;
import app.exchange.AdLoadState;
import app.util2.DensityUtil;
import app.util2.RandomSource;
import app.util2.ViewAttachUtil;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.cyronia.quickstocks.ui.ScrollingTextView;

public class AdMobNativeAd extends AdBanner implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private final String placementId;
    private AdLoader adLoader = null;
    private Activity activity;
    private NativeAd nativeAd = null;
    private NativeAdView adView = null;
    /**
     * Read once from the application; when set, applyMediaAspect sizes the media view itself.
     */
    private boolean useNativePortraitWorkaround = false;
    /**
     * Wall-clock time of the last ad delivery, zero until one arrives; resume times its refresh
     * from it.
     */
    private long lastLoadTime = 0;
    /**
     * Toggled by taps on the content area; when collapsed, the charts layout and the ticker are
     * hidden.
     */
    private boolean tickerExpanded = true;
    /**
     * Set whenever a refresh is requested, even while paused, and cleared when the runnable runs
     * or on destroy; pause and resume act only when it is set.
     */
    private boolean refreshScheduled = false;

    /**
     * Runs on the main looper. With the row on screen it requests a new ad. Otherwise it retries
     * in 10 s and expands the ticker again, so this timer does not fetch ads while the row is
     * detached.
     */
    private final Runnable refreshRunnable =new Runnable() {
        @Override
        public void run() {
            // Cleared first because scheduleRefresh below sets it again.
            refreshScheduled = false;
            if (adLoader != null) {
                if(ViewAttachUtil.isAttached(adView)) {
                    adLoader.loadAd(createAdRequest());
                } else {
                    scheduleRefresh(10 * 1000);
                    tickerExpanded = true;
                    updateTickerVisibility();
                }
            }
        }
    };
    /**
     * Bound to the main looper so the refresh runs on the UI thread, where the views are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdMobNativeAd(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
        useNativePortraitWorkaround = ((QuickStocksApp)activity.getApplication()).useNativePortraitWorkaround();
        // Registers for preference changes so that changes to ticker speed and visibility reach a
        // live row.
        PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Binds each asset view, then fills or hides it depending on whether the ad supplies that
     * asset, attaches the ad and schedules the next refresh. A missing body or icon uses GONE and
     * collapses. A missing call to action, price, store or advertiser uses INVISIBLE and keeps its
     * space.
     */
    private void populateAdView(NativeAd nativeAd) {
        // A row that is not attached is reset to the expanded ticker state.
        if(!ViewAttachUtil.isAttached(adView)) {
            tickerExpanded = true;
            updateTickerVisibility();
        }

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // The media content feeds both the sizing and the video check below.
        final MediaContent mediaContent = nativeAd.getMediaContent();

        applyMediaAspect(mediaContent, adView.getMediaView());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((ScrollingTextView)adView.getBodyView()).setText(nativeAd.getBody());
            // The ticker is shown and scrolled, or hidden, to match the current expanded and
            // preference state.
            updateTicker();
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        // A missing rating counts as 0 and so takes the no-rating layout below.
        float stars = nativeAd.getStarRating() == null
                ? 0f
                : nativeAd.getStarRating().floatValue();

        String store = nativeAd.getStore();

        if (store == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);

            ((TextView) adView.getStoreView()).setText(store);
        }

        // With 1 star or fewer the rating bar is hidden and the store label is pinned to the row's
        // right edge; otherwise it sits 8 dp left of the stars. The constraint set is cloned from
        // the live layout so the other constraints are kept.
        if(stars <= 1) {
            adView.getStarRatingView().setVisibility(View.GONE);
            ConstraintLayout layout =  adView.findViewById(R.id.native_ad_row_2);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(R.id.ad_store, ConstraintSet.RIGHT, R.id.native_ad_row_2, ConstraintSet.RIGHT, 0);
            set.connect(R.id.ad_store, ConstraintSet.TOP, R.id.native_ad_row_2, ConstraintSet.TOP, 0);
            set.applyTo(layout);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(stars);
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            ConstraintLayout layout =  adView.findViewById(R.id.native_ad_row_2);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.connect(R.id.ad_store, ConstraintSet.RIGHT, R.id.ad_stars, ConstraintSet.LEFT, (int) DensityUtil.dpToPx(activity, 8));
            set.connect(R.id.ad_store, ConstraintSet.TOP, R.id.native_ad_row_2, ConstraintSet.TOP, 0);
            set.applyTo(layout);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = mediaContent.getVideoController();

        // Video ads refresh by playback: 2 min after play, 1 min after pause and 10 s after the
        // end, and each event replaces the pending refresh. Non-video ads refresh after 1 min.
        if (mediaContent.hasVideoContent()) {
            // Reschedule the refresh with a different delay depending on the video lifecycle event.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                    scheduleRefresh(10 * 1000);
                }

                @Override
                public void onVideoPause() {
                    super.onVideoPause();
                    scheduleRefresh(1000 * 60);
                }

                @Override
                public void onVideoPlay() {
                    super.onVideoPlay();
                    scheduleRefresh(1000 * 60 * 2);
                }
            });
        } else {
            scheduleRefresh(1000 * 60 * 1);
        }
    }

    /**
     * Called on taps and when the row is detached. Collapsed hides both the charts layout and the
     * ticker. Expanded shows the charts, and shows the ticker only if the preference allows it,
     * starting or stopping its scroll to match.
     */
    private void updateTickerVisibility() {
        if(adView != null) {
            final int chartsVis = tickerExpanded ? View.VISIBLE : View.GONE;
            adView.findViewById(R.id.si_chartsLayout).setVisibility(chartsVis);

            View bodyView = adView.findViewById(R.id.ad_body);
            final int visibility = tickerExpanded && isTickerEnabled() ? View.VISIBLE : View.GONE;
            bodyView.setVisibility(visibility);

            ScrollingTextView tickerTextView = (ScrollingTextView)bodyView;
            if(visibility == View.VISIBLE)
            {
                tickerTextView.startScrolling();
            }
            else
            {
                tickerTextView.stop();
            }
        }
    }

    /**
     * Aspect ratio below 1 is portrait, and up to 1 counts as small. With the portrait workaround on, small media
     * gets the chart container height and a proportional width; e.g. ratio 0.75 at 200 px gives
     * 150x200. Wider media fills the parent.
     */
    private void applyMediaAspect(MediaContent mediaContent, MediaView mediaView) {
        final boolean isPortrait = mediaContent.getAspectRatio() < 1;
        final boolean isSmall = mediaContent.getAspectRatio() <= 1;

        if(useNativePortraitWorkaround) {
            // Portrait media is centred; landscape and square media anchor to the top left.
            int gravity = isPortrait ? Gravity.CENTER : Gravity.LEFT | Gravity.TOP;
            if(isSmall) {
                final float height = activity.getResources().getDimension(R.dimen.full_chart_container_height);
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(mediaContent.getAspectRatio() * height), (int)height, gravity);
                mediaView.setLayoutParams(lp);
            }
            else {
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, gravity);
                mediaView.setLayoutParams(lp);
            }
        }
        // The scale type applies whether or not the workaround is on.
        mediaView.setImageScaleType(isPortrait ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_START);
        mediaView.setMediaContent(mediaContent);
    }

    /**
     * Replaces any pending refresh with one after delayMillis. While paused nothing is posted, but
     * the flag is still set so that resume posts one.
     */
    private void scheduleRefresh(long delayMillis) {
        if (!paused) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, delayMillis);
        }

        refreshScheduled = true;
    }

    /**
     * Unlike updateTickerVisibility, this leaves the charts layout alone, and when collapsed it
     * hides the ticker without stopping it.
     */
    private void updateTicker() {
        if(adView != null) {
            ScrollingTextView tickerTextView = adView.findViewById(R.id.ad_body);
            if(tickerExpanded) {
                if(isTickerEnabled()) {
                    tickerTextView.setVisibility(View.VISIBLE);
                    tickerTextView.startScrolling();
                }
                else {
                    tickerTextView.setVisibility(View.GONE);
                    tickerTextView.stop();
                }
            } else {
                tickerTextView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isTickerEnabled() {
        // The ticker is shown when the preference is unset.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getResources().getString(R.string.pref_newsTickerShow_key), true);
    }

    private AdRequest createAdRequest() {
        return AdRequestFactory.create(activity, null);
    }

    @Override
    public void destroy() {
        // Cancels the pending refresh and destroys the current ad along with the view. The
        // AdLoader is kept, so a later loadView reuses it with a fresh view.
        if(adView != null)
        {
            ViewGroup container = (ViewGroup) adView.getParent();
            if(container != null) container.removeView(adView);
            adView.destroy();
            adView = null;
            handler.removeCallbacks(refreshRunnable);
            refreshScheduled = false;

            if(nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = null;
        }

        loadState = AdLoadState.AS_UNINITIALIZED;
    }

    @Override
    public View loadView(Activity activity) {
        // Only an uninitialized item with a valid activity requests an ad; otherwise the current
        // view, possibly null, is returned.
        if(loadState == AdLoadState.AS_UNINITIALIZED && ActivityValidator.isValid(activity))
        {
            if(adLoader == null) {
                AdLoader.Builder builder = new AdLoader.Builder(activity, placementId);

                NativeAd.OnNativeAdLoadedListener loadedListener = new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // Recorded before the destroyed check, so even a discarded ad moves the
                        // refresh base used by resume.
                        lastLoadTime = System.currentTimeMillis();

                        if(adView == null) {  // check for ad view still active; has been destroyed?
                            ad.destroy();
                            return;
                        }
                        // Destroy the previous ad before replacing it.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = ad;
                        populateAdView(ad);
                        // Each delivered ad, first or refreshed, sets the state to loaded and
                        // notifies the listener.
                        loadState = AdLoadState.AS_LOADED;
                        if(listener != null) {
                            listener.onAdLoaded(AdMobNativeAd.this);
                        }
                    }
                };

                builder.forNativeAd(loadedListener);

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError)
                    {
                        if(adView != null) {  // check for ad view still active; has been destroyed?
                            // A failed refresh after a successful load keeps the state at loaded.
                            if(loadState != AdLoadState.AS_LOADED) {
                                loadState = AdLoadState.AS_FAILEDTOLOAD;
                            }
                            if(listener != null) {
                                listener.onAdFailedToLoad(AdMobNativeAd.this, AdRequestFactory.toErrorString(adError));
                            }
                        }
                        // A retry is scheduled a minute out whether or not the view is still
                        // active.
                        scheduleRefresh(1000 * 60);
                    }

                    @Override
                    public void onAdImpression() {
                        if(listener != null) {
                            listener.onAdImpression(AdMobNativeAd.this);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if(listener != null) {
                            listener.onAdOpened(AdMobNativeAd.this);
                        }
                    }
                };

                builder.withAdListener(adListener);


                builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().build());
                adLoader = builder.build();
            }

            if (adView == null) {
                // Inflated without a parent, so the caller attaches the returned view. The speed
                // preference is applied once the body view exists.
                adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.stock_list_item_nativead, null);
                applyTickerSpeed();

                LinearLayout contentview = adView.findViewById(R.id.ad_contentview);
                contentview.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap on the content area flips between expanded and collapsed.
                        tickerExpanded = !tickerExpanded;
                        updateTickerVisibility();
                    }
                } );
            }

            adLoader.loadAd(createAdRequest());

            // The state leaves uninitialized here, so later loadView calls return the view without
            // a new request until destroy.
            loadState = AdLoadState.AS_LOADING_FIRST_AD;
        }

        return adView;
    }

    @Override
    public void pause()
    {
        super.pause();
        // Only the pending post is removed; the flag stays set so that resume can reschedule.
        if(refreshScheduled) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        if(refreshScheduled) {
            // Refreshes one minute after the last load, or now at the earliest, plus 0 to 9999 ms
            // of jitter. E.g. an ad loaded 45 s ago gives 15 s plus jitter. With no load yet the
            // offset is huge, so only the jitter remains.
            long offset = System.currentTimeMillis() - lastLoadTime;
            int  n = RandomSource.getRandom().nextInt(1000 * 10);
            scheduleRefresh(Math.max(0, 1000*60 - offset) + n);
        }
    }

    /**
     * Maps the speed preference to seconds per full width: 50 gives 16 s, 200 gives 4 s, and 100,
     * any other number or unparseable text gives 10 s.
     */
    void applyTickerSpeed() {
        final String speedStringValue =  PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getResources().getString(R.string.pref_newsTickerSpeed_key), "100");

        int speedIntValue;
        try {
            speedIntValue = Integer.parseInt(speedStringValue);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
            speedIntValue = 100;
        }

        float secondsToScroll = 10.0f;
        switch (speedIntValue) {
            case 50:
                secondsToScroll = 16.0f;
                break;
            case 200:
                secondsToScroll = 4.0f;
                break;
        }

        if(adView != null) {
            ScrollingTextView newsTicker = adView.findViewById(R.id.ad_body);
            if (newsTicker != null) {
                newsTicker.setSecondsToScrollFullWidth(secondsToScroll);
                // A running ticker is stopped and restarted so that the new speed takes effect.
                if (!newsTicker.isStopped()) {
                    newsTicker.stop();
                    newsTicker.startScrolling();
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String keyName)  {
        // Only the ticker speed and ticker show keys are acted on, and neither handler changes the
        // view when there is none.
        if(keyName.equals(activity.getResources().getString(R.string.pref_newsTickerSpeed_key))) {
            applyTickerSpeed();
        }
        if(keyName.equals(activity.getResources().getString(R.string.pref_newsTickerShow_key))) {
            updateTicker();
        }
    }
}
