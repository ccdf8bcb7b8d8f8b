/*
 * Tests how the application applies remote values. The code starts with its defaults in force, a
 * fetch bringing no values leaves every getter unchanged, and a fetch with values changes the
 * getters that read them. setRemoteValues and resetRemoteValues are shared with other test
 * classes, which call the reset in their own teardown so that later tests see the defaults again.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuickStocksAppTest {
    /**
     * Hands the Remote Config stand-in these server values and lets the app fetch them.
     */
    static void setRemoteValues(Map<String, String> values) {
        FirebaseRemoteConfig.setServerValuesForTest(values);
        // The values reach the getters only through the app's fetch, and idling the main looper
        // lets its completion work run before this method returns.
        QuickStocksApp.getInstance().fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the defaults active again for the next test.
     */
    static void resetRemoteValues() {
        // An empty fetch first makes the defaults active again, and only then are the server
        // values cleared with null.
        setRemoteValues(Collections.emptyMap());
        FirebaseRemoteConfig.setServerValuesForTest(null);
    }

    /**
     * Remote keys are string resources, read here through the application context.
     */
    static String key(int resId) {
        return QuickStocksApp.getInstance().getString(resId);
    }

    @After
    public void tearDown() {
        resetRemoteValues();
    }

    /**
     * Gathers every getter into one list so that a single equals compares all of them; special
     * messages are compared by count only.
     */
    private static List<Object> values(QuickStocksApp app) {
        return Arrays.asList(app.isUpdateRequired(), app.isNewVersionAvailable(), app.isBannerAmazonApsOnly(),
                app.isNativeAmazonApsOnly(), app.isInterstitialAmazonApsOnly(), app.getPctNative(),
                app.useNativePortraitWorkaround(), app.isAppOpenEnabled(), app.getAppOpenMinMillisSinceFirstLaunch(),
                app.getAppOpenMinLaunchCount(), app.getChartsSource(), app.getNewsBlockLocationTrigger(),
                app.getPctAdOnNewsExit(), app.getNewsSource(), app.getPeriodicUpsellMillis(),
                app.getSpecialMessages().size(), app.shouldShowFeedbackButton(), app.isRatingEnabled(),
                app.isRatingSubscribersOnly(), app.getRatingShowAfterResumeMillis(), app.getRatingMinLaunches(),
                app.getRatingMinMillisActive());
    }

    @Test
    public void startsWithTheRemoteDefaultsInForce() {
        QuickStocksApp app = QuickStocksApp.getInstance();
        // Idling first lets startup work posted to the main looper finish before the defaults are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> codeDefaults = values(app);
        // These two pin concrete starting values, so the later equality check cannot pass merely
        // because both lists changed the same way.
        assertEquals(85, app.getPctNative());
        assertEquals(NewsActivity.UpsellTrigger.BL_SHOW_AD_ON_EXIT, app.getNewsBlockLocationTrigger());

        // A fetch that brings no values loads every field from the defaults resource.
        setRemoteValues(Collections.emptyMap());

        assertEquals(codeDefaults, values(app));
    }

    @Test
    public void remoteValuesReachTheGettersAfterAFetch() {
        QuickStocksApp app = QuickStocksApp.getInstance();
        Map<String, String> values = new HashMap<>();
        // Everything goes in as strings: "2" comes out as news source 2, "1" as the trigger
        // BL_ARTICLE_OPEN, and "stocks,news" is split at the comma into two keywords.
        values.put(key(R.string.remoteconfig_News_Source), "2");
        values.put(key(R.string.remoteconfig_NewsActivity_UnsubscribedBlockLocation), "1");
        values.put(key(R.string.remoteconfig_Ads_Keywords), "stocks,news");
        // SpecialMessageIds names the message ids, and each id, here m1, prefixes its own keys
        // m1_title, m1_message, m1_minLaunches and m1_minDays.
        values.put(key(R.string.remoteconfig_SpecialMessageIds), "m1");
        values.put("m1_title", "Hello");
        values.put("m1_message", "<b>New</b> charts");
        values.put("m1_minLaunches", "3");
        values.put("m1_minDays", "2");

        setRemoteValues(values);

        assertEquals(2, app.getNewsSource());
        assertEquals(NewsActivity.UpsellTrigger.BL_ARTICLE_OPEN, app.getNewsBlockLocationTrigger());
        assertEquals(Arrays.asList("stocks", "news"), app.getAdKeywords());
        SpecialMessage message = app.getSpecialMessages().get(0);
        // The HTML in the message comes back as given, and the two thresholds come back as longs,
        // 3L and 2L.
        assertEquals(Arrays.asList("m1", "Hello", "<b>New</b> charts", 3L, 2L),
                Arrays.asList(message.id, message.title, message.message, message.minLaunches, message.minDays));
    }
}
