/*
 * Turns failed checks into AssertionError, logging any non-null message to CrashReporter before
 * throwing.
 */
package app.util2;

import app.analytics.CrashReporter;

public final class Assertions {

    public static void assertTrueWithMessage(String message, boolean result) {
        if (!result) {
            CrashReporter.log(message);
            failWithMessage(message);
        }
    }

    public static void assertTrue(boolean result) {
        assertTrueWithMessage(null, result);
    }

    public static void fail() {
        failWithMessage(null);
    }

    public static void failWithMessage(String message) {
        // A null message throws a bare AssertionError without logging anything.
        if (message == null) {
            throw new AssertionError();
        } else {
            CrashReporter.log(message);
            throw new AssertionError(message);
        }
    }
}
