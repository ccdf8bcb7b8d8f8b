package engagementrules;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;

/**
 * One condition for showing an engagement prompt, checked against the prompt's stored row and the
 * app's usage stats.
 */
public interface EngagementRule {

    /**
     * Null when the prompt may be shown, otherwise why it may not.
     */
    String check(EngagementEntity engagement, AppStatsEntity stats, long nowMillis);
}
