/*
 * Formats epoch milliseconds as text in the JVM's default time zone.
 */
package timeformat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Readable local times for logs and toString().
 */
public final class TimeFormatter {

    /**
     * Formats iMillis with the given SimpleDateFormat pattern; a null pattern gives
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(long iMillis, String iPattern) {
        // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one.
        // Locale.US fixes the digits and names.
        return new SimpleDateFormat(iPattern != null ? iPattern : "yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(iMillis));
    }
}
