/*
 * Routes each Analytics message to one of two receivers, chosen by the origin tag in its params.
 * Both receivers are set later through the setters, and either may still be null, in which case
 * the event is dropped.
 */
package crashlytics.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

/**
 * Listens to the events Analytics logs: those of Crashlytics' own origin "clx" go to the event
 * sink, all others to the publisher, which makes breadcrumbs of them.
 */
class ConnectorListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private AnalyticsEventReceiver publisher;
    private AnalyticsEventReceiver eventSink;

    void setPublisher(AnalyticsEventReceiver publisher) {
        this.publisher = publisher;
    }

    void setEventSink(AnalyticsEventReceiver eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onMessageTriggered(int id, Bundle extras) {
        // A message with no extras has no name or params to pass on.
        if (extras == null) {
            return;
        }
        Bundle params = extras.getBundle("params");
        // Missing params become an empty Bundle, so the origin lookup and the receiver always get
        // a non-null Bundle.
        if (params == null) {
            params = new Bundle();
        }
        // Only the origin "clx" goes to eventSink. A missing _o key gives null, which does not
        // equal "clx", so that event goes to publisher.
        AnalyticsEventReceiver receiver = "clx".equals(params.getString("_o")) ? eventSink : publisher;
        if (receiver != null) {
            // The name is read from extras, not params, and is null when extras has no "name"
            // entry.
            receiver.onEvent(extras.getString("name"), params);
        }
    }
}
