/*
 * Decides from the stored last answer alone, ignoring stats and time.
 */
package engagementrules;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;

/**
 * Never asks again once the user's last answer was positive (they went to rate the app).
 */
public class DefaultRule implements EngagementRule {

    @Override
    public String check(EngagementEntity engagement, AppStatsEntity stats, long nowMillis) {
        // Only values above 0 refuse: a stored 1 blocks for good, while 0 (declined) and -1
        // (feedback or cancel) let the prompt through.
        return engagement.lastEngageResult > 0 ? "DefaultRule: already engaged positively" : null;
    }
}
