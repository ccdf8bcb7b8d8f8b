/*
 * Base class for a screen that can ask the user to engage. Subclasses supply the context, the view
 * model owner and the first dialog; setRules starts a request, and logEvent records the answer.
 * Both database steps use EngagementRequest's single-thread executor, so a showing and its answer
 * are written in order.
 */
package engagementcore;

import android.content.Context;

import androidx.lifecycle.ViewModelStoreOwner;

import app.environment.AppEnvironment;
import engage.EngagementViewModel;
import engagementrules.EngagementRule;

import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementManager;

import java.util.LinkedHashMap;

/**
 * A place in the app that may ask the user to engage (e.g. rate the app), under one engagement id
 * whose showings and answers are kept in the engagement database.
 */
public abstract class EngagementSource {

    private final String engagementId;

    /**
     * Package-private so that EngagementRequest.setExtraProperties can set it; it is null until
     * then.
     */
    LinkedHashMap<String, String> customInfoMap;

    public EngagementSource(String engagementId) {
        this.engagementId = engagementId;
    }

    public String getEngagementId() {
        return engagementId;
    }

    /**
     * The properties given to setExtraProperties; they go with any feedback sent from the dialogs.
     */
    public LinkedHashMap<String, String> getCustomInfoMap() {
        return customInfoMap;
    }

    public abstract Context getContext();

    /**
     * Owner of the EngagementViewModel that carries the dialogs' outcome; null once it is gone.
     */
    public abstract ViewModelStoreOwner getViewModelStoreOwner();

    /**
     * Shows the first dialog; called on the main thread once the rules have passed.
     */
    protected abstract void showLoveDialog();

    public EngagementRequest setRules(EngagementRule... rules) {
        // Each call makes a new request. The rules array is kept as given, and an empty array lets
        // every check pass.
        return new EngagementRequest(this, rules);
    }

    /**
     * Records the user's answer (1 went to rate, 0 declined, -1 feedback sent or cancelled) off
     * the main thread, then hands the outcome to the view model on the main thread.
     */
    public static void logEvent(String engagementId, int result, EngagementViewModel viewModel, String message) {
        // Runs on the same single thread as checkRules, so this write is queued after the
        // showing's save.
        EngagementRequest.executor.execute(() -> {
            EngagementEntity engagement = EngagementManager.getEngagementById(engagementId);
            // Feedback sent from outside a prompt has no row to record in.
            if (engagement != null) {
                // timesEngaged counts every answer, positive or not. lastEngageResult keeps only
                // the latest answer, which DefaultRule reads.
                engagement.timesEngaged++;
                engagement.lastEngageResult = result;
                engagement.lastEngagedTimeMillis = System.currentTimeMillis();
                engagement.lastEngagedAppVersionCode = AppEnvironment.getInstance().getVersionCode();
                EngagementManager.saveEngagement(engagement);
            }
            // Read even when there is no row, so the view model still gets the launch count.
            int numLaunches = (int) EngagementManager.getUsageStats().appLaunchCount;
            // shown is always true here. sentPositive is true only for a positive result: 1 gives
            // true, while 0 and -1 give false.
            EngagementRequest.mainHandler.post(
                    () -> viewModel.updateState(engagementId, true, result > 0, numLaunches, message));
        });
    }
}
