/*
 * Compares total active time from the usage stats with a fixed minimum; the engagement row and the
 * current time are not used.
 */
package engagementrules;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;

/**
 * Waits until the app has been in use for at least minActiveMillis in all.
 */
public class MinActiveTimeRule implements EngagementRule {

    private final long minActiveMillis;

    public MinActiveTimeRule(long minActiveMillis) {
        this.minActiveMillis = minActiveMillis;
    }

    @Override
    public String check(EngagementEntity engagement, AppStatsEntity stats, long nowMillis) {
        // Only strictly less refuses: with a minimum of 60000, 59999 ms refuses and 60000 passes.
        return stats.appActiveMillis < minActiveMillis
                ? "MinActiveTimeRule: active " + stats.appActiveMillis + " of " + minActiveMillis + " ms" : null;
    }
}
