/*
 * Starts AboutActivity, checks that its WebView was told to load the bundled about page, that this
 * page exists in the app's assets, and that Up finishes the activity.
 */
package com.cyronia.quickstocks.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyronia.quickstocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void showsTheBundledPageAndUpGoesBack() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/about/about.html", shadowOf(webView).getLastLoadedUrl());
        // The shadow only records the URL and loads nothing, so this open, which throws if the
        // asset is missing, is what proves the file ships.
        activity.getAssets().open("about/about.html").close();

        // Up closes this screen itself, returning true and finishing, without starting a parent
        // activity.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }
}
