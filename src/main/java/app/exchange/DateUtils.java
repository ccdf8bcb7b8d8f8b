/*
 * Elapsed-time helper. TimeUnit.convert truncates toward zero, so a time in the future gives zero
 * or a negative count.
 */
package app.exchange;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateUtils {
    /**
     * Whole units from timeMillis to now, e.g. 7 for a time 7.5 days ago in TimeUnit.DAYS.
     */
    public static long timeDifference(Date now, long timeMillis, TimeUnit unit) {
        return unit.convert(now.getTime() - timeMillis, TimeUnit.MILLISECONDS);
    }
}
