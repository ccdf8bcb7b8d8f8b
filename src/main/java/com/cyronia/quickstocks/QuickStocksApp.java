/*
 * Sets up the whole app process: it wires subscriptions, analytics consent, the ad SDKs and remote
 * configuration when the app starts, and serves the tuning values that come from remote config to
 * the rest of the app. onCreate registers a change listener and starts a fetch. Whenever a fetch
 * or a later change succeeds, loadRemoteConfig copies every remote value into the fields below
 * under one lock, and each getter reads under the same lock. Until the first successful load, the
 * fields keep their initializer defaults. After every fetch attempt, whatever its result, the
 * shared app-open ads manager is refreshed.
 */
package com.cyronia.quickstocks;

import android.text.format.DateUtils;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;
import com.google.android.gms.ads.MobileAds;

import app.ads.AdsManager;
import app.analytics.AnalyticsLogger;
import app.analytics.ConsentSettings;
import app.analytics.CrashReporter;
import app.environment.AppEnvironment;
import app.exchange.ActivityLifecycleTracker;
import app.remoteconfig.RemoteConfig;
import app.remoteconfig.RemoteConfigProvider;
import app.subscription.SubscriptionUtils;
import app.text.StringUtils;
import app.util2.Assertions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QuickStocksApp extends MultiDexApplication {
    /**
     * Assigned at the start of onCreate; getInstance returns null before that has run.
     */
    private static QuickStocksApp instance;
    /**
     * Registered with the platform in onCreate so it receives every activity's lifecycle events.
     */
    private final ActivityLifecycleTracker lifecycleCallbacks = new ActivityLifecycleTracker();

    /**
     * Guards every config field below: loadRemoteConfig writes them all inside one synchronized
     * block, and each getter reads under the same lock, so no getter can run while a load is half
     * applied.
     */
    private final Object lock = new Object();
    private RemoteConfig remoteConfig;
    private boolean updateRequired = false;
    private boolean newVersionAvailable = false;
    /**
     * Each initializer below is only a default that stays in effect until loadRemoteConfig first
     * succeeds and overwrites it.
     */
    private List<String> adKeywords = new ArrayList<>();
    private boolean bannerAmazonApsOnly = false;
    private boolean nativeAmazonApsOnly = false;
    private boolean interstitialAmazonApsOnly = false;
    private int pctNative = 85;
    private boolean useNativePortraitWorkaround = false;
    private boolean appOpenEnabled = false;
    private long appOpenMinMillisSinceFirstLaunch = DateUtils.DAY_IN_MILLIS * 7;
    private int appOpenMinLaunchCount = 14;
    private int chartsSource = 0;
    private NewsActivity.UpsellTrigger newsBlockLocation = NewsActivity.UpsellTrigger.BL_SHOW_AD_ON_EXIT;
    private int pctBlockOnResume = 0;
    private int pctAdOnNewsExit = 40;
    private int newsSource = 0;
    private long periodicUpsellMillis = 2629746000L;
    private ArrayList<SpecialMessage> specialMessages = new ArrayList<>();
    private boolean showFeedbackButton = false;
    private boolean ratingEnabled = false;
    private boolean ratingSubscribersOnly = true;
    private long ratingShowAfterResumeMillis = 1000 * 60;
    private int ratingMinLaunches = 30;
    private long ratingMinMillisActive = TimeUnit.HOURS.toMillis(1);

    /**
     * Static and shared; created in onCreate, and then refreshed by the fetch callback after each
     * fetch attempt.
     */
    private static AdsManager appOpenAdsManager;

    /**
     * Reads each key name from string resources, except the per-message keys, which are built from
     * special message ids. It is private and runs only from the change listener and the fetch
     * callback.
     */
    private void loadRemoteConfig() {
        synchronized (lock) {
            String key = getString(R.string.remoteconfig_LatestVersionCode);
            long versionCode = remoteConfig.getLong(key);
            // The latest code flags an optional update when it exceeds 174, and the required code
            // forces one when it is 174 or more; e.g. latest 175 with required 170 gives
            // newVersionAvailable true and updateRequired false.
            newVersionAvailable = 174L < versionCode;

            key = getString(R.string.remoteconfig_VersionCodeRequiresUpdate);
            versionCode = remoteConfig.getLong(key);
            updateRequired = 174L <= versionCode;

            key = getString(R.string.remoteconfig_Ads_Keywords);
            String csv = remoteConfig.getString(key);
            // Arrays.asList returns a fixed-size list backed by the split array, so callers of
            // getAdKeywords cannot add or remove entries; an empty remote string splits into one
            // empty keyword, not an empty list.
            adKeywords = Arrays.asList(csv.split(","));

            key = getString(R.string.remoteconfig_Ads_Banner_AmazonApsOnly);
            bannerAmazonApsOnly = remoteConfig.getBoolean(key);

            key = getString(R.string.remoteconfig_Ads_Native_AmazonApsOnly);
            nativeAmazonApsOnly = remoteConfig.getBoolean(key);

            key = getString(R.string.remoteconfig_Ads_Interstitial_AmazonApsOnly);
            interstitialAmazonApsOnly = remoteConfig.getBoolean(key);

            key = getString(R.string.remoteconfig_Ads_PctNative);
            // Narrowing a long with a plain cast wraps values outside int range instead of
            // clamping them; the same holds for every (int) cast in this method.
            pctNative = (int) remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_Ads_UseNativePortraitWorkaround);
            useNativePortraitWorkaround = remoteConfig.getBoolean(key);


            key = getString(R.string.remoteconfig_Ads_AppOpen_Enabled);
            appOpenEnabled = remoteConfig.getBoolean(key);

            key = getString(R.string.remoteconfig_Ads_AppOpen_MinMillisSinceFirstLaunch);
            appOpenMinMillisSinceFirstLaunch = remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_Ads_AppOpen_MinLaunchCount);
            appOpenMinLaunchCount = (int)remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_Charts_Source);
            chartsSource = (int)remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_NewsActivity_UnsubscribedBlockLocation);
            int actualValue = (int)remoteConfig.getLong(key);
            // The remote number is used directly as an ordinal, so it must lie between 0 and
            // values().length - 1; any other value throws ArrayIndexOutOfBoundsException here, and
            // the fields assigned after this line keep their previous values.
            newsBlockLocation = NewsActivity.UpsellTrigger.values()[actualValue];

            key = getString(R.string.remoteconfig_NewsActivity_PctBlockOnResume);
            pctBlockOnResume = (int)remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_NewsActivity_PctAdOnNewsExit);
            pctAdOnNewsExit = (int)remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_News_Source);
            newsSource = (int)remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_StockListActivity_MillisBetweenPeriodicUpsell);
            periodicUpsellMillis = remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_SpecialMessageIds);
            String ids_csv = remoteConfig.getString(key);
            String[] ids = new String[0];
            // This guard matters because splitting an empty string yields one empty id, which
            // would build a message from keys like "_title"; with the guard, no ids means no
            // messages.
            if (!ids_csv.isEmpty()) {
                ids = ids_csv.split(",");
            }
            // A new list replaces the old one instead of clearing it, so a list already returned
            // by getSpecialMessages is not altered by a reload.
            specialMessages = new ArrayList<>();
            for (String id : ids) {
                // Each id names four remote keys formed by suffixing it, e.g. id "promo" reads
                // "promo_title", "promo_message", "promo_minLaunches" and "promo_minDays".
                SpecialMessage newMsg = new SpecialMessage(id,
                        remoteConfig.getString(id + "_title"),
                        remoteConfig.getString(id + "_message"),
                        remoteConfig.getLong(id + "_minLaunches"),
                        remoteConfig.getLong(id + "_minDays"));
                specialMessages.add(newMsg);
            }

            key = getString(R.string.remoteconfig_MSEngage_ShowFeedbackButton);
            showFeedbackButton = remoteConfig.getBoolean(key);

            key = getString(R.string.remoteconfig_MSEngage_StockListActivity_Rating_Enable);
            ratingEnabled = remoteConfig.getBoolean(key);

            key = getString(R.string.remoteconfig_MSEngage_StockListActivity_Rating_SubscribersOnly);
            ratingSubscribersOnly = remoteConfig.getBoolean(key);

            key = getString(R.string.remoteconfig_MSEngage_StockListActivity_Rating_ShowAfterResumeMillis);
            ratingShowAfterResumeMillis = remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_MSEngage_StockListActivity_Rating_MinLaunches);
            ratingMinLaunches = (int) remoteConfig.getLong(key);

            key = getString(R.string.remoteconfig_MSEngage_StockListActivity_Rating_MinMillisActive);
            ratingMinMillisActive = remoteConfig.getLong(key);
        }
    }

    public static QuickStocksApp getInstance() {
        return instance;
    }

    public boolean isAppOpenEnabled() {
        synchronized (lock) {
            return appOpenEnabled;
        }
    }

    public int getAppOpenMinLaunchCount() {
        synchronized (lock) {
            return appOpenMinLaunchCount;
        }
    }

    public long getAppOpenMinMillisSinceFirstLaunch() {
        synchronized (lock) {
            return appOpenMinMillisSinceFirstLaunch;
        }
    }

    public boolean isBannerAmazonApsOnly() {
        synchronized (lock) {
            return bannerAmazonApsOnly;
        }
    }

    public boolean isInterstitialAmazonApsOnly() {
        synchronized (lock) {
            return interstitialAmazonApsOnly;
        }
    }

    /**
     * Returns the stored reference itself; each load swaps in a new list rather than editing this
     * one.
     */
    public List<String> getAdKeywords() {
        synchronized (lock) {
            return adKeywords;
        }
    }

    public boolean isNativeAmazonApsOnly() {
        synchronized (lock) {
            return nativeAmazonApsOnly;
        }
    }

    int getPctNative() {
        synchronized (lock) {
            return pctNative;
        }
    }

    boolean useNativePortraitWorkaround() {
        synchronized (lock) {
            return useNativePortraitWorkaround;
        }
    }

    int getChartsSource() {
        synchronized (lock) {
            return chartsSource;
        }
    }

    boolean isUpdateRequired() {
        synchronized (lock) {
            return updateRequired;
        }
    }

    boolean shouldShowFeedbackButton() {
        synchronized (lock) {
            return showFeedbackButton;
        }
    }

    public boolean isRatingEnabled() {
        synchronized (lock) {
            return ratingEnabled;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance is valid from here on.
        QuickStocksApp.instance = this;
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Register MSCachedSubscription.
        MSCachedSubscription.register(this);
        MSCachedSubscription.getInstance().setRestartThresholdDays(1.0f);

        // Must be assigned before the listener is added and before fetchRemoteConfig, which
        // dereferences it without a null check.
        remoteConfig = RemoteConfigProvider.getInstance();
        remoteConfig.addListener(new RemoteConfig.ConfigListener() {
            @Override
            public void onConfigChanged(boolean success) {
                // Unsuccessful change notifications are ignored, so the last loaded values or the
                // defaults remain.
                if (success) {
                    loadRemoteConfig();
                }
            }
        });

        // With readAgain true, defaults from the XML are applied again, but setDefaultValues does
        // not overwrite keys that already hold a value, so a stored analytics choice survives.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        boolean enableAnalytics = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getResources().getString(R.string.pref_analytics_enable_key), true);
        // Analytics collection, crash reporting and consent all follow this one stored preference;
        // this method only ever switches crash collection on, never off.
        AnalyticsLogger.setCollectionEnabled(enableAnalytics);
        if (enableAnalytics) {
            CrashReporter.enableCollection();
        }

        ConsentSettings.setConsent(enableAnalytics);

        MobileAds.initialize(this);

        // Must exist before fetchRemoteConfig runs, because the fetch callback calls refresh on
        // this static field.
        appOpenAdsManager = new AdsManager(this);

        String APS_APP_ID = getString(R.string.aps_app_id);
        // APS registration and its MRAID settings (versions 1.0 to 3.0, custom policy) are applied
        // only when the app id resource is non-empty.
        if (!StringUtils.isEmpty(APS_APP_ID)) {
            AdRegistration.getInstance(APS_APP_ID, getApplicationContext());
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        }

        AppEnvironment.init(this);
        SubscriptionUtils.init(this, false);

        // Runs last, once everything the fetch callback touches is in place.
        fetchRemoteConfig();
    }

    public int getRatingMinLaunches() {
        synchronized (lock) {
            return ratingMinLaunches;
        }
    }

    public long getRatingMinMillisActive() {
        synchronized (lock) {
            return ratingMinMillisActive;
        }
    }

    public long getRatingShowAfterResumeMillis() {
        synchronized (lock) {
            return ratingShowAfterResumeMillis;
        }
    }

    public boolean isRatingSubscribersOnly() {
        synchronized (lock) {
            return ratingSubscribersOnly;
        }
    }

    /**
     * Returns the live list; callers share it until the next load replaces it.
     */
    public ArrayList<SpecialMessage> getSpecialMessages() {
        synchronized (lock) {
            return specialMessages;
        }
    }

    long getPeriodicUpsellMillis() {
        synchronized (lock) {
            return periodicUpsellMillis;
        }
    }

    int getPctAdOnNewsExit() {
        synchronized (lock) {
            return pctAdOnNewsExit;
        }
    }

    NewsActivity.UpsellTrigger getNewsBlockLocationTrigger() {
        synchronized (lock) {
            return newsBlockLocation;
        }
    }

    int getNewsSource() {
        synchronized (lock) {
            return newsSource;
        }
    }

    public void fetchRemoteConfig() {
        // 43200 seconds is 12 hours; this is handed to fetchAndActivate as the cache expiration.
        final long cacheExpirationSeconds = 43200L;
        remoteConfig.fetchAndActivate(cacheExpirationSeconds, new RemoteConfig.FetchCallback() {
            @Override
            public void onFetchComplete(Result result) {
                // Only Activated and PreviouslyActivated reload the fields; both failure results
                // keep the current values, and any other constant trips an assertion.
                switch (result) {
                    case FetchFailed:
                    case ActivateFailed:
                        break;
                    case PreviouslyActivated:
                        loadRemoteConfig();
                        break;
                    case Activated:
                        loadRemoteConfig();
                        break;
                    default:
                        Assertions.failWithMessage("Unknown RemoteConfig FetchAndActivate result " + result.name());
                        break;

                }

                // Runs after every result, including failures, so the ads manager is refreshed
                // whether or not new values were loaded.
                appOpenAdsManager.refresh();
            }
        });
    }

    boolean isNewVersionAvailable() {
        synchronized (lock) {
            return newVersionAvailable;
        }
    }

}
