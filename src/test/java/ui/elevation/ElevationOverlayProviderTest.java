/*
 * Checks ElevationOverlayProvider under the MaterialComponents theme. At a given elevation,
 * overlayIfEnabled lays white over the theme's surface colour, with an alpha that grows with
 * elevation. It returns the colour unchanged at zero elevation, and for any colour that is not
 * that surface colour.
 */
package ui.elevation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElevationOverlayProviderTest {

    @Test
    public void darkThemeSurfaceGetsLighterWithElevation() {
        // Under this theme the surface colour is #121212 and overlays are on, as the assertions
        // below rely on.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents);
        ElevationOverlayProvider provider = new ElevationOverlayProvider(context);
        // overlayIfEnabled takes elevation in pixels, so each dp value is multiplied by density.
        float density = context.getResources().getDisplayMetrics().density;

        // 8 dp: (4.5 * ln 9 + 2)% = 11.9% white over #121212
        assertEquals(0xFF2D2D2D, provider.overlayIfEnabled(0xFF121212, 8 * density));
        // Zero elevation gives no overlay, so the surface colour comes back as it was.
        assertEquals(0xFF121212, provider.overlayIfEnabled(0xFF121212, 0));
        // Only the theme's surface colour gets an overlay.
        assertEquals(0xFF303030, provider.overlayIfEnabled(0xFF303030, 8 * density));
    }
}
