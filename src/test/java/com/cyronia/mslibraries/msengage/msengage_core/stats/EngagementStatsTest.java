package com.cyronia.mslibraries.msengage.msengage_core.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.environment.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngagementStatsTest {

    @Test
    public void launchesAndActiveTimeSurviveReopeningTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.init(app);
        // Room refuses the main thread, which is the test's thread.
        ExecutorService background = Executors.newSingleThreadExecutor();
        AppStatsEntity before = background.submit(EngagementManager::getUsageStats).get();
        background.submit(() -> {
            EngagementManager.recordLaunch();
            EngagementManager.recordLaunch();
            EngagementManager.addUsageTime(1500);
        }).get();
        EngageCoreDatabase.getInstance(app).close();

        AppStatsEntity after = background.submit(EngagementManager::getUsageStats).get();
        assertEquals(before.appLaunchCount + 2, after.appLaunchCount);
        assertEquals(before.appActiveMillis + 1500, after.appActiveMillis);
        assertTrue(after.appFirstLaunchMillis > 0);
    }
}
