/*
 * Application lifecycle callbacks that count started activities to tell when the app comes to the
 * front and when it leaves. The first start opens a foreground period and records a launch; the
 * last stop adds the length of that period as usage time. Both are queued on STATS_EXECUTOR, so
 * they reach EngagementManager in order. A last stop during a configuration change is remembered,
 * so the recreated activity's start neither records a launch nor resets the start time. Every
 * start and stop is also passed to AdsManager.
 */
package app.exchange;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ads.AdsManager;

/**
 * Follows the app's activities: each time the app comes to the front counts as a launch, the time
 * it stays in front is added to the usage stats, and AdsManager learns which activity is in front.
 * A configuration change is neither a launch nor time away.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The usage stats are read and written on this one thread, in order.
     */
    public static final ExecutorService STATS_EXECUTOR = Executors.newSingleThreadExecutor();

    private int startedCount = 0;
    private long frontSinceMillis;
    private boolean changingConfigurations = false;

    @Override
    public void onActivityStarted(Activity activity) {
        // For example, A starts (0 to 1, a launch), B starts (1 to 2), and A stops (2 to 1): that
        // gives no second launch and no usage time.
        if (startedCount++ == 0 && !changingConfigurations) {
            frontSinceMillis = System.currentTimeMillis();
            STATS_EXECUTOR.execute(EngagementManager::recordLaunch);
        }
        // Cleared after every start, so the flag covers only the one restart that follows the
        // change.
        changingConfigurations = false;
        if (AdsManager.getInstance() != null) AdsManager.getInstance().setActivityInFront(activity, true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            changingConfigurations = activity.isChangingConfigurations();
            if (!changingConfigurations) {
                // Measured on the main thread at the stop and captured by value, so later starts
                // do not affect the queued task.
                final long frontMillis = System.currentTimeMillis() - frontSinceMillis;
                STATS_EXECUTOR.execute(() -> EngagementManager.addUsageTime(frontMillis));
            }
        }
        if (AdsManager.getInstance() != null) AdsManager.getInstance().setActivityInFront(activity, false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
