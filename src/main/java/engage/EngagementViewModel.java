/*
 * Keeps one listener per engagement id. The listener is registered when a dialog is shown and
 * looked up when that dialog's outcome arrives. The map lives as long as the view model, so a
 * registered listener survives the activity being recreated.
 */
package engage;

import androidx.lifecycle.ViewModel;

import engagementcore.EngagementRequest;

import java.util.HashMap;

/**
 * Scoped to the activity that shows the engagement dialogs, so the dialogs reach the listener of
 * the request that showed them, across configuration changes too.
 */
public class EngagementViewModel extends ViewModel {

    /**
     * A plain, unsynchronized HashMap. Its shown callers both run on the main thread.
     */
    private final HashMap<String, EngagementRequest.Listener> listeners = new HashMap<>();

    public void setListener(String engagementId, EngagementRequest.Listener listener) {
        // A later request with the same id replaces the earlier listener, and a null listener is
        // stored as well.
        listeners.put(engagementId, listener);
    }

    /**
     * The outcome of an engagement's dialogs; main thread.
     */
    public void updateState(String engagementId, boolean shown, boolean sentPositive, int numLaunches, String message) {
        EngagementRequest.Listener listener = listeners.get(engagementId);
        // Outcomes for ids that were never registered, or whose listener is null, are dropped.
        // Entries are never removed.
        if (listener != null) {
            listener.onResult(engagementId, shown, sentPositive, numLaunches, message);
        }
    }
}
