/*
 * Checks that the settings screen lists exactly the expected preferences, and that the analytics
 * switch turns collection off and back on, logging an event for each change. The settings fragment
 * is taken from the activity's fragment container once the main looper has run.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.exchange.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void showsThePreferencesAndSwitchesAnalyticsOffAndOn() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Each key is a string resource looked up in the fragment. The count check after the loop
        // then ensures the list shows no rows besides these nine.
        int[] keys = {R.string.pref_newsTickerShow_key, R.string.pref_newsTickerSpeed_key,
                R.string.pref_details1Show_key, R.string.pref_defaultChartTimespan_key,
                R.string.pref_autoupdateCharts_key, R.string.pref_updateFrequency_key,
                R.string.pref_keepScreenOn_key, R.string.pref_zaConvertZAC2ZAR_key,
                R.string.pref_analytics_enable_key};
        for (int key : keys) {
            assertNotNull(fragment.findPreference(activity.getString(key)));
        }
        assertEquals(keys.length, fragment.getListView().getAdapter().getItemCount());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        List<Pair<String, Bundle>> events = analytics.getEvents();
        // Events already recorded are counted first, so the two caused below are found at before
        // and before + 1.
        int before = events.size();
        SwitchPreferenceCompat analyticsSwitch =
                fragment.findPreference(activity.getString(R.string.pref_analytics_enable_key));
        // The switch starts on, so the first click turns collection off and the second turns it
        // back on.
        analyticsSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(analytics.isAnalyticsCollectionEnabled());
        analyticsSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics.isAnalyticsCollectionEnabled());
        // The disable event is still recorded although that change switches collection off, and it
        // comes before the enable event.
        assertEquals("DisableAnalytics", events.get(before).first);
        assertEquals("EnableAnalytics", events.get(before + 1).first);
    }
}
