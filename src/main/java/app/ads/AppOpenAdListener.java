package app.ads;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;

/**
 * An activity over which AdsManager may show an app-open ad.
 */
public interface AppOpenAdListener {
    /**
     * The ad has closed, or could not be shown: the activity goes on.
     */
    void onAdDismissed();

    /**
     * The ad is taking the screen: the activity drops its own timed step; onAdDismissed follows.
     */
    void onAdTimeout();

    /**
     * Whether an ad may be loaded and shown, given the usage stats (null when unknown).
     */
    boolean canShowAppOpenAd(AppStatsEntity stats);
}
