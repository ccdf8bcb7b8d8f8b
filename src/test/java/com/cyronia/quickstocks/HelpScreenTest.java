/*
 * Checks that the help screen has a Tips and a Privacy tab in that order, and that each tab's page
 * loads its own HTML file from the app assets.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    @Test
    public void showsTipsAndPrivacyTabs() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Tips", tabs.getTabAt(0).getText().toString());
        assertEquals("Privacy", tabs.getTabAt(1).getText().toString());

        // Selecting the second tab and idling the looper lets its page be created, so both the
        // "f0" and "f1" fragments can be found below.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        String[] pages = {"help/tips.html", "help/privacy.html"};
        for (int i = 0; i < 2; i++) {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + i);
            WebView webView = page.requireView().findViewById(R.id.FragmentWebView_WebView);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(webView).getLastLoadedUrl());
            // Opening the asset throws an IOException if the file is missing, so the check also
            // proves that the loaded URL points at a real file.
            activity.getAssets().open(pages[i]).close();
        }
    }
}
