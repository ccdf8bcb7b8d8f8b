package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.quickstocks.QuickStocksApp;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * An activity that allows app-open ads as the splash screen does, here by a flag.
     */
    public static class Host extends Activity implements AppOpenAdListener {
        static boolean allow;
        AppStatsEntity stats;
        List<String> calls = new ArrayList<>();

        @Override
        public void onAdDismissed() {
            calls.add("dismissed");
        }

        @Override
        public void onAdTimeout() {
            calls.add("timeout");
        }

        @Override
        public boolean canShowAppOpenAd(AppStatsEntity stats) {
            this.stats = stats;
            return allow;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> appOpenEvents(FirebaseAnalytics analytics) {
        List<String> names = new ArrayList<>();
        analytics.getEvents().forEach(event -> {
            if (event.first.startsWith("Ad_AppOpen")) names.add(event.first);
        });
        return names;
    }

    @Test
    public void anAppOpenAdIsAskedForOnlyWhenItsConditionsHold() throws InterruptedException {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(QuickStocksApp.getInstance());
        analytics.getEvents().clear();
        AppOpenAd.serveNextLoad();
        Host.allow = false;
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // Asked with the stats, which already count this launch; no ad is loaded.
        waitFor(() -> host.stats != null);
        assertTrue(host.stats.appLaunchCount >= 1);
        assertEquals(0, appOpenEvents(analytics).size());
        assertEquals(0, host.calls.size());

        // After a remote-config fetch the activity is asked again, and now the ad loads and shows.
        Host.allow = true;
        QuickStocksApp.getInstance().fetchRemoteConfig();
        waitFor(() -> host.calls.contains("dismissed"));

        assertEquals(List.of("timeout", "dismissed"), host.calls);
        assertEquals(List.of("Ad_AppOpen_Loaded", "Ad_AppOpen_Impression"), appOpenEvents(analytics));
    }
}
