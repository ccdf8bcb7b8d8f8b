/*
 * Preference screen built from R.xml.preferences; passing rootKey on lets the fragment show a
 * nested screen of that file when one is asked for.
 */
package app.exchange;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.cyronia.quickstocks.R;

/**
 * The settings list, read from R.xml.preferences into the default shared preferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat
{
  @Override
  public void onCreatePreferences( Bundle savedInstanceState, String rootKey )
  {
    setPreferencesFromResource( R.xml.preferences, rootKey );
  }
}
