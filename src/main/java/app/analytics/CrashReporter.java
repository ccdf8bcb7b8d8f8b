/*
 * Static wrappers over Firebase Crashlytics that switch crash collection on and add messages to
 * its log.
 */
package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashReporter {
    public static void enableCollection() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
