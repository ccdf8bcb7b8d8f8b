/*
 * Loads and shows app-open ads over activities that implement AppOpenAdListener.
 * ActivityLifecycleTracker reports each activity reaching and leaving the front through
 * setActivityInFront. refresh reads the usage stats on the shared STATS_EXECUTOR thread, then
 * returns to the main thread to ask the listener. Only a yes starts load, and adActivity blocks a
 * second load for the activity that had the last one. A loaded ad shows only if its activity is
 * still in front; the listener hears onAdTimeout just before the ad shows, and onAdDismissed when
 * it closes or fails to show.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementManager;
import com.cyronia.quickstocks.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.admob.AdRequestFactory;
import app.analytics.AnalyticsLogger;
import app.exchange.ActivityLifecycleTracker;

/**
 * App-open ads. When an activity that implements AppOpenAdListener is in front, on its start and
 * after each remote-config fetch, it is asked with the usage stats whether an ad may show; only
 * then is an ad loaded, once per activity. The ad shows if that activity is still in front.
 */
public class AdsManager {
    /**
     * The constructor sets this, so the most recently made manager is the one
     * ActivityLifecycleTracker reaches.
     */
    private static AdsManager instance;
    private final Context context;
    /**
     * Work is posted back here after the stats read, so currentActivity and adActivity are checked
     * and set on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity currentActivity;
    /**
     * The activity the last ad was loaded for.
     */
    private Activity adActivity;

    public AdsManager(Context context) {
        this.context = context;
        instance = this;
    }

    /**
     * The manager of the running app, or null before it is made.
     */
    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Called by ActivityLifecycleTracker: the activity came to the front (started) or left it
     * (not started).
     */
    public void setActivityInFront(Activity activity, boolean started) {
        if (started) {
            currentActivity = activity;
            refresh();
        } else if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void refresh() {
        final Activity activity = currentActivity;
        // Skips activities that cannot host an ad, and the one that already had the last ad.
        if (!(activity instanceof AppOpenAdListener) || activity == adActivity) return;
        final AppOpenAdListener listener = (AppOpenAdListener) activity;
        ActivityLifecycleTracker.STATS_EXECUTOR.execute(() -> {
            final AppStatsEntity stats = EngagementManager.getUsageStats();
            mainHandler.post(() -> {
                // Checks again after the thread hop, because while the stats were read the front
                // activity may have changed or another refresh may have claimed this activity.
                if (activity == currentActivity && activity != adActivity && listener.canShowAppOpenAd(stats)) {
                    // Set before loading, so a failed load is not tried again for this activity.
                    adActivity = activity;
                    load(activity, listener);
                }
            });
        });
    }

    private void load(final Activity activity, final AppOpenAdListener listener) {
        AppOpenAd.load(context, context.getString(R.string.admob_appopen), AdRequestFactory.create(context, null),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                AnalyticsLogger.logAdAppOpenLoaded();
                // An ad that arrives after the user has left the activity is dropped.
                if (activity == currentActivity) show(ad, activity, listener);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AnalyticsLogger.logAdAppOpenFailedToLoad(AdRequestFactory.toErrorString(error));
            }
        });
    }

    private void show(AppOpenAd ad, Activity activity, final AppOpenAdListener listener) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                listener.onAdDismissed();
            }

            @Override
            public void onAdImpression() {
                AnalyticsLogger.logAdAppOpenImpression();
            }

            @Override
            public void onAdClicked() {
                AnalyticsLogger.logAdAppOpenClicked();
            }
        });
        // The activity is told before the ad takes the screen, so it can drop its own timed step;
        // onAdDismissed then comes from the callback above.
        listener.onAdTimeout();
        ad.show(activity);
    }
}
