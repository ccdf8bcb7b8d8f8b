/*
 * Refuses the prompt once the stored show count reaches a fixed limit.
 */
package engagementrules;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;

/**
 * Shows the prompt at most maxTimesShown times.
 */
public class CountRule implements EngagementRule {

    private final long maxTimesShown;

    public CountRule(long maxTimesShown) {
        this.maxTimesShown = maxTimesShown;
    }

    @Override
    public String check(EngagementEntity engagement, AppStatsEntity stats, long nowMillis) {
        // With maxTimesShown 3, counts 0, 1 and 2 pass and 3 refuses. A limit of 0 refuses every
        // time.
        return engagement.timesShown >= maxTimesShown
                ? "CountRule: shown " + engagement.timesShown + " of " + maxTimesShown + " times" : null;
    }
}
