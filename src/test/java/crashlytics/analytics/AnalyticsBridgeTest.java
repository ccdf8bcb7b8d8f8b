/*
 * Checks AnalyticsBridge against a fake AnalyticsConnector that is handed over later through a
 * Deferred. Events logged before Analytics arrives are not sent. An event that Analytics reports
 * to the bridge's listener reaches the breadcrumb handler as "$A$:" followed by JSON. An event
 * logged after Analytics arrives is sent, and its echo lets logEvent return quickly.
 */
package crashlytics.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsBridgeTest {

    /** Analytics as the bridge sees it: echoes each logged event to the listener, as Analytics does. */
    private static class FakeAnalytics implements AnalyticsConnector {
        /**
         * Holds "origin:name" for each logEvent call, which is how the test sees what the bridge
         * actually sent.
         */
        final List<String> logged = new ArrayList<>();
        /**
         * Set when the bridge registers; trigger dereferences it, so calling trigger before
         * registration throws NullPointerException.
         */
        AnalyticsConnectorListener listener;

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            logged.add(origin + ":" + name);
            trigger(origin, name);
        }

        @Override
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin,
                AnalyticsConnectorListener listener) {
            this.listener = listener;
            return new AnalyticsConnectorHandle() {
            };
        }

        void trigger(String origin, String name) {
            Bundle params = new Bundle();
            // Builds the extras in the shape the bridge reads: the event name, plus a nested
            // params bundle that carries the origin under "_o". The breadcrumb below shows this as
            // {"name":"purchase","parameters":{"_o":"app"}}.
            params.putString("_o", origin);
            Bundle extras = new Bundle();
            extras.putString("name", name);
            extras.putBundle("params", params);
            listener.onMessageTriggered(0, extras);
        }
    }

    @Test
    public void handsEventsToListenersOnceAnalyticsIsThere() {
        // The bridge's Deferred just stores each handler passed to it here, so the test chooses
        // the moment Analytics "arrives" by calling the stored handler.
        List<Deferred.DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
        AnalyticsBridge bridge = new AnalyticsBridge(waiting::add);
        List<String> breadcrumbs = new ArrayList<>();
        bridge.createListener().registerBreadcrumbHandler(breadcrumbs::add);
        // Logged while Analytics is still missing; the final check on analytics.logged shows this
        // event is never sent.
        bridge.createEventSink().logEvent("_ae", new Bundle());

        FakeAnalytics analytics = new FakeAnalytics();
        // Hands the fake to the bridge, which registers its listener on it here; the trigger on
        // the next line depends on that registration.
        waiting.get(0).handle(() -> analytics);
        analytics.trigger("app", "purchase");
        // The clock starts just before the second logEvent, so only that call, and any wait it
        // does for its echo, is timed.
        long start = System.nanoTime();
        bridge.createEventSink().logEvent("_ae", new Bundle());

        // The "clx" echo of the bridge's own event adds no breadcrumb, so only the triggered
        // "purchase" appears.
        assertEquals(1, breadcrumbs.size());
        assertEquals("$A$:{\"name\":\"purchase\",\"parameters\":{\"_o\":\"app\"}}", breadcrumbs.get(0));
        // Only the event logged after Analytics came goes out, and its echo ends the wait early.
        assertEquals(List.of("clx:_ae"), analytics.logged);
        assertTrue(System.nanoTime() - start < 400_000_000L);
    }
}
