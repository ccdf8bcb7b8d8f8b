/*
 * Callbacks through which an ad row reports its load, failure, impression and click-through, each
 * naming the banner.
 */
package app.exchange;

import com.cyronia.quickstocks.AdBanner;

/**
 * Events of an ad row, reported to the list that shows it.
 */
public interface AdListener {
    void onAdLoaded(AdBanner banner);

    void onAdFailedToLoad(AdBanner banner, String errorReason);

    void onAdImpression(AdBanner banner);

    /** The user opened the ad (a click-through). */
    void onAdOpened(AdBanner banner);
}
