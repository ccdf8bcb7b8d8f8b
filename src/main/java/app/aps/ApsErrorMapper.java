/*
 * Formats an APS ad error as its code and message for the logs.
 */
package app.aps;

import com.amazon.device.ads.AdError;

public final class ApsErrorMapper {
    /**
     * The error as text for the logs, e.g. "NO_FILL: No bid".
     */
    public static String toMessage(AdError error) {
        return error.getCode() + ": " + error.getMessage();
    }
}
