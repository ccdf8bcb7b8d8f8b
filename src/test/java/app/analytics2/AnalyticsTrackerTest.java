/*
 * Checks that AnalyticsTracker adds default parameters to logged events, stops calling listeners
 * once data collection is turned off, and reports the app id it was created with.
 */
package app.analytics2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTrackerTest {

    @Test
    public void logsEventsWithDefaultParametersToListenersWhileCollectionIsOn() {
        AnalyticsTracker tracker = AnalyticsTracker.create(RuntimeEnvironment.getApplication(), "instance", "session",
                "1:app", null);
        List<String> events = new ArrayList<>();
        // Each call records origin:name:screen, so the string shows whether the default parameter
        // arrived.
        tracker.addListener((origin, name, params, timestamp) -> events.add(origin + ":" + name + ":" + params.get("screen")));
        Bundle defaults = new Bundle();
        defaults.putString("screen", "list");
        tracker.setEventParameters(defaults);

        // The params are null, so the screen value can only come from the defaults.
        tracker.logEvent("app", "open", null);
        tracker.setDataCollectionEnabled(false);
        // Logged after collection is off, so this event must not reach the listener; the
        // single-entry list below proves it.
        tracker.logEvent("app", "close", null);

        assertEquals(List.of("app:open:list"), events);
        // The fourth create argument comes back unchanged.
        assertEquals("1:app", tracker.getGmpAppId());
    }
}
