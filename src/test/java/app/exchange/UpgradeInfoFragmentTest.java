/*
 * Adds the upgrade info fragment to a bare FragmentActivity with commitNow, so its view exists
 * synchronously. Robolectric's WebView shadow then shows that it loaded the bundled
 * upgrade_info.html asset page.
 */
package app.exchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.cyronia.quickstocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeInfoFragmentTest {

    @Test
    public void upgradeInfoPageShowsInsideAContainer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new UpgradeInfoFragment()).commitNow();
        WebView webView = activity.findViewById(R.id.FragmentWebView_WebView);
        assertEquals("file:///android_asset/upgrade_info.html", shadowOf(webView).getLastLoadedUrl());
    }
}
