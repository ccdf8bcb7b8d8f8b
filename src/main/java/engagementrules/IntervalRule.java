/*
 * Enforces a cooldown measured from the stored time of the last showing.
 */
package engagementrules;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;

/**
 * Once shown, the prompt waits at least minIntervalMillis before it is shown again.
 */
public class IntervalRule implements EngagementRule {

    private final long minIntervalMillis;

    public IntervalRule(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    @Override
    public String check(EngagementEntity engagement, AppStatsEntity stats, long nowMillis) {
        // For a row that was never shown this gap means nothing, which is why the check below also
        // requires timesShown > 0.
        long sinceShownMillis = nowMillis - engagement.lastShownTimeMillis;
        // Example: with a minimum of 86400000 and a showing 3600000 ms ago, 3600000 < 86400000, so
        // it refuses. A clock set back gives a negative gap, which also refuses.
        return engagement.timesShown > 0 && sinceShownMillis < minIntervalMillis
                ? "IntervalRule: last shown " + sinceShownMillis + " ms ago" : null;
    }
}
