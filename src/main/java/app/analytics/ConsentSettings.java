/*
 * Turns DataCollector's collection on or off to match the consent flag.
 */
package app.analytics;

import collection.DataCollector;

public final class ConsentSettings {
    public static void setConsent(boolean hasConsent) {
        DataCollector.getInstance().setEnabled(hasConsent);
    }
}
