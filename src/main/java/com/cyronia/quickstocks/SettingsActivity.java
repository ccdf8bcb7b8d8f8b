/*
 * Shows the preferences screen under a toolbar. While the screen is in the foreground, it watches
 * the analytics toggle and switches analytics, crash reporting and consent to match.
 */
package com.cyronia.quickstocks;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsLogger;
import app.analytics.ConsentSettings;
import app.analytics.CrashReporter;
import app.exchange.SettingsFragment;

public class SettingsActivity extends AppCompatActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    Toolbar toolbar = findViewById(R.id.toolbar_shared);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // replace puts a new settings fragment in the container each time onCreate runs, including
    // after recreation.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).commit();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // The listener exists only between onResume and onPause, so preference changes made while this
    // screen is not in the foreground are not handled here.
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Every key other than the analytics toggle is ignored.
    if (key.equals(getResources().getString(R.string.pref_analytics_enable_key))) {
      boolean collectionEnabled = sharedPreferences.getBoolean(key, true);
      // The order depends on direction: enabling turns collection on before logging so the enable
      // event is recorded, and disabling logs first so the opt-out event goes out before
      // collection stops.
      if (collectionEnabled) {
        AnalyticsLogger.setCollectionEnabled(collectionEnabled);
        AnalyticsLogger.logAnalyticsEnabled(collectionEnabled);
        CrashReporter.enableCollection();
      } else {
        AnalyticsLogger.logAnalyticsEnabled(collectionEnabled);
        AnalyticsLogger.setCollectionEnabled(collectionEnabled);
      }
      ConsentSettings.setConsent(collectionEnabled);
    }
  }
}
