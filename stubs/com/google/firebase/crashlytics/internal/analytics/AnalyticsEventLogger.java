package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

/**
 * Stand-in for Firebase Crashlytics' internal AnalyticsEventLogger: logs an event to Analytics.
 */
public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
