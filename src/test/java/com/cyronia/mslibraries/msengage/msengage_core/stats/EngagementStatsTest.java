/*
 * Verifies that opening and leaving one activity adds a launch and at least the elapsed active
 * time to the usage stats. It also verifies that the counts are still there after the Room
 * database is closed and reopened. Every read of the stats goes through the lifecycle tracker's
 * stats executor, and its queued work is awaited before the database is closed.
 */
package com.cyronia.mslibraries.msengage.msengage_core.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.exchange.ActivityLifecycleTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class EngagementStatsTest {

    @Test
    public void launchesAndActiveTimeSurviveReopeningTheDatabase() throws Exception {
        // The app's lifecycle tracker records the stats on this thread; Room refuses the main one.
        ExecutorService stats = ActivityLifecycleTracker.STATS_EXECUTOR;
        AppStatsEntity before = stats.submit(EngagementManager::getUsageStats).get();

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Sleeping 20 ms while the screen is resumed is what the later check, active time grown by
        // at least 20 ms, relies on.
        Thread.sleep(20);
        screen.pause().stop();
        // Waiting on an empty task on the same executor holds the close below until the recording
        // queued by pause and stop has had its turn.
        stats.submit(() -> { }).get();
        EngageCoreDatabase.getInstance(RuntimeEnvironment.getApplication()).close();

        AppStatsEntity after = stats.submit(EngagementManager::getUsageStats).get();
        assertEquals(before.appLaunchCount + 1, after.appLaunchCount);
        assertTrue(after.appActiveMillis >= before.appActiveMillis + 20);
        assertTrue(after.appFirstLaunchMillis > 0);
    }
}
