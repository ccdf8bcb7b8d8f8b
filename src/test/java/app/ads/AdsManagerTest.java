/*
 * Checks in Robolectric that the splash screen shows an app open ad only after remote config
 * enables it and the launch-count minimum is met. It asserts on the Ad_AppOpen events that
 * FirebaseAnalytics records and on whether the splash starts the next activity. A local server
 * runs for the whole test and is stopped in finally, after the remote values are reset.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;
import com.cyronia.quickstocks.QuickStocksApp;
import com.cyronia.quickstocks.R;
import com.cyronia.quickstocks.SplashScreenActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.exchange.ActivityLifecycleTracker;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /** Fetches these remote values, then lets the stats read and the ad's main-thread steps run. */
    private static void fetchAndSettle(Map<String, String> values) throws Exception {
        // The values are set before fetching so the fetch returns them.
        FirebaseRemoteConfig.setServerValuesForTest(values);
        QuickStocksApp.getInstance().fetchRemoteConfig();
        // The first idle runs the main-thread callbacks of the fetch.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for an empty task on the stats executor, which gives queued stats work there time
        // to run. The second idle then runs what that work posted.
        ActivityLifecycleTracker.STATS_EXECUTOR.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String key(int resId) {
        return QuickStocksApp.getInstance().getString(resId);
    }

    private static List<String> appOpenEvents(FirebaseAnalytics analytics) {
        List<String> names = new ArrayList<>();
        analytics.getEvents().forEach(event -> {
            // Keeps only the ad events, in logged order, so other app events do not disturb the
            // list comparison.
            if (event.first.startsWith("Ad_AppOpen")) names.add(event.first);
        });
        return names;
    }

    @Test
    public void anAppOpenAdShowsOverTheSplashOnlyWhenItsConditionsHold() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(QuickStocksApp.getInstance());
            // Clears events left over from earlier work in the same process.
            analytics.getEvents().clear();
            MSCachedSubscription.getInstance().setSubscribed(false);
            AppOpenAd.serveNextLoad();
            Map<String, String> values = new HashMap<>();
            values.put(key(R.string.remoteconfig_Ads_AppOpen_Enabled), "true");
            // With no wait since first launch, the launch count alone decides in this test.
            values.put(key(R.string.remoteconfig_Ads_AppOpen_MinMillisSinceFirstLaunch), "0");
            // A single test cannot reach 1000 launches, so the first phase must refuse.
            values.put(key(R.string.remoteconfig_Ads_AppOpen_MinLaunchCount), "1000");
            // Fetched before the splash is built, so the splash reads these values.
            fetchAndSettle(values);

            // Too few launches: the splash refuses and no ad is loaded.
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // A second fetch with the same values shows that refetching alone does not trigger the
            // ad.
            fetchAndSettle(values);
            assertEquals(Collections.emptyList(), appOpenEvents(analytics));
            assertNull(shadowOf(splash).getNextStartedActivity());

            // The launch this start recorded is enough: after the next fetch the ad loads and shows,
            // and its dismissal sends the splash on.
            values.put(key(R.string.remoteconfig_Ads_AppOpen_MinLaunchCount), "1");
            // The ad flow starts only from this fetch; the splash itself is not rebuilt.
            fetchAndSettle(values);
            // The exact list checks both the order, loaded before impression, and that nothing was
            // logged earlier.
            assertEquals(List.of("Ad_AppOpen_Loaded", "Ad_AppOpen_Impression"), appOpenEvents(analytics));
            assertNotNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Fetching empty values and then clearing the override restores the default config for
            // later tests.
            fetchAndSettle(Collections.emptyMap());
            FirebaseRemoteConfig.setServerValuesForTest(null);
            server.stop();
        }
    }
}
