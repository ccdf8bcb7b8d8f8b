/*
 * Checks each engagement rule's check(engagement, stats, now), where a non-null result means the
 * rule refuses and null means it allows. The launch and active-time minimums allow once the value
 * equals the threshold. CountRule refuses once timesShown reaches its limit. IntervalRule refuses
 * until at least its interval in milliseconds has passed since lastShownTimeMillis. DefaultRule
 * refuses only after lastEngageResult is 1.
 */
package engagementrules;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;

import org.junit.Test;

public class EngagementRulesTest {

    @Test
    public void eachRuleRefusesUntilItsThresholdIsReached() {
        long now = 1_000_000_000L;
        EngagementEntity engagement = new EngagementEntity("id");
        AppStatsEntity stats = new AppStatsEntity();

        // A fresh AppStatsEntity is below both minimums, so both rules refuse.
        assertNotNull(new MinLaunchesRule(3).check(engagement, stats, now));
        assertNotNull(new MinActiveTimeRule(60_000).check(engagement, stats, now));
        stats.appLaunchCount = 3;
        stats.appActiveMillis = 60_000;
        // Equal to the threshold passes: 3 launches against a minimum of 3, and 60000 ms against
        // 60000.
        assertNull(new MinLaunchesRule(3).check(engagement, stats, now));
        assertNull(new MinActiveTimeRule(60_000).check(engagement, stats, now));

        // Never shown: the count and the interval allow it.
        assertNull(new CountRule(1).check(engagement, stats, now));
        assertNull(new IntervalRule(1000).check(engagement, stats, now));
        engagement.timesShown = 1;
        engagement.lastShownTimeMillis = now - 999;
        // With one showing so far, a limit of 1 is reached and refuses, while a limit of 2 still
        // allows.
        assertNotNull(new CountRule(1).check(engagement, stats, now));
        assertNull(new CountRule(2).check(engagement, stats, now));
        // Only 999 ms have passed against a 1000 ms interval, so it refuses; at exactly 1000 ms it
        // allows.
        assertNotNull(new IntervalRule(1000).check(engagement, stats, now));
        engagement.lastShownTimeMillis = now - 1000;
        assertNull(new IntervalRule(1000).check(engagement, stats, now));
    }

    @Test
    public void defaultRuleRefusesOnlyAfterAPositiveAnswer() {
        EngagementEntity engagement = new EngagementEntity("id");
        // A negative answer (-1) does not block another showing.
        engagement.lastEngageResult = -1;
        assertNull(new DefaultRule().check(engagement, new AppStatsEntity(), 0));
        engagement.lastEngageResult = 1;
        assertNotNull(new DefaultRule().check(engagement, new AppStatsEntity(), 0));
    }
}
