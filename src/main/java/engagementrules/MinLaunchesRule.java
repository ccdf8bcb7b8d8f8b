/*
 * Compares the stored launch count with a fixed minimum; the engagement row and the current time
 * are not used.
 */
package engagementrules;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;

/**
 * Waits until the app has been launched at least minLaunches times.
 */
public class MinLaunchesRule implements EngagementRule {

    private final int minLaunches;

    public MinLaunchesRule(int minLaunches) {
        this.minLaunches = minLaunches;
    }

    @Override
    public String check(EngagementEntity engagement, AppStatsEntity stats, long nowMillis) {
        // The long count is compared with the int minimum. With a minimum of 5, 4 launches refuse
        // and 5 pass.
        return stats.appLaunchCount < minLaunches
                ? "MinLaunchesRule: " + stats.appLaunchCount + " of " + minLaunches + " launches" : null;
    }
}
