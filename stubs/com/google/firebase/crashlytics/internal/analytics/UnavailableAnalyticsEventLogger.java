package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;

/**
 * Stand-in for Firebase Crashlytics' internal UnavailableAnalyticsEventLogger: used while
 * Analytics is missing; it drops the event.
 */
public class UnavailableAnalyticsEventLogger implements AnalyticsEventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        Logger.getLogger().d("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
