package com.google.firebase.analytics.connector;

import android.os.Bundle;

/**
 * Stand-in for firebase-analytics-interop's AnalyticsConnector: the interface through which other
 * Firebase SDKs log events to Google Analytics and are told of logged events.
 */
public interface AnalyticsConnector {

    void logEvent(String origin, String name, Bundle params);

    /** Returns null when a listener is already registered for the origin. */
    AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener);

    /** The registration of a listener. */
    interface AnalyticsConnectorHandle {
    }

    /** Told of each event that Analytics logs; extras hold "name" and "params". */
    interface AnalyticsConnectorListener {
        void onMessageTriggered(int id, Bundle extras);
    }
}
