/*
 * Runs one engagement attempt in two hops. start queues checkRules on the shared single-thread
 * executor, which loads the source's database row and usage stats and tests each rule in order. It
 * then either reports the first refusal or records the showing, and sends the result back through
 * mainHandler. Before the dialog shows, the listener is handed to the activity's
 * EngagementViewModel, so the dialog's later outcome reaches it through EngagementSource.logEvent.
 */
package engagementcore;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.environment.AppEnvironment;
import engage.EngagementViewModel;
import engagementrules.EngagementRule;

import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementEntity;
import com.cyronia.mslibraries.msengage.msengage_core.stats.EngagementManager;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One try at showing an EngagementSource's dialog: its rules, extra properties and listener.
 */
public class EngagementRequest {

    /**
     * Hears once, on the main thread: at once when the dialog is not shown, otherwise when the
     * user has answered the dialogs.
     */
    public interface Listener {
        void onResult(String id, boolean shown, boolean sentPositive, int numLaunches, String message);
    }

    /**
     * One thread for every read and write of the engagement database; Room refuses the main thread.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Shared with EngagementSource.logEvent, so every callback lands on the main looper.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final EngagementSource source;
    private final EngagementRule[] rules;
    /**
     * Read only inside the main-thread posts, so set it with setListener before start. A null
     * listener means refusals are silently dropped.
     */
    private Listener listener;

    EngagementRequest(EngagementSource source, EngagementRule[] rules) {
        this.source = source;
        this.rules = rules;
    }

    public EngagementRequest setExtraProperties(LinkedHashMap<String, String> extraProperties) {
        // Stored on the source itself, so later requests from the same source carry these
        // properties too, until they are replaced.
        source.customInfoMap = extraProperties;
        return this;
    }

    public EngagementRequest setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Checks the rules off the main thread; when they all pass, records the showing and shows the
     * dialog on the main thread. Can be called from any thread.
     */
    public void start() {
        executor.execute(this::checkRules);
    }

    private void checkRules() {
        String id = source.getEngagementId();
        // Called before the lookup so that getEngagement has a row to return for a source seen for
        // the first time.
        EngagementManager.createEngagement(source);
        EngagementEntity engagement = EngagementManager.getEngagement(source);
        AppStatsEntity stats = EngagementManager.getUsageStats();
        // One timestamp serves every rule and lastShownTimeMillis, so IntervalRule and the stored
        // show time agree.
        long now = System.currentTimeMillis();
        // Rules run in array order. The first non-null reason ends the loop, so later rules are
        // not checked and nothing is saved.
        for (EngagementRule rule : rules) {
            String reason = rule.check(engagement, stats, now);
            if (reason != null) {
                mainHandler.post(() -> {
                    if (listener != null) {
                        // appLaunchCount is a long and is narrowed to int for the listener.
                        listener.onResult(id, false, false, (int) stats.appLaunchCount, reason);
                    }
                });
                return;
            }
        }
        // The showing is saved on the worker thread before the dialog appears, so it counts even
        // if the screen is gone when the post runs.
        engagement.timesShown++;
        engagement.lastShownTimeMillis = now;
        engagement.lastShownAppVersionCode = AppEnvironment.getInstance().getVersionCode();
        EngagementManager.saveEngagement(engagement);
        mainHandler.post(() -> {
            ViewModelStoreOwner owner = source.getViewModelStoreOwner();
            // A null owner means the screen is gone. The dialog is then skipped and the listener
            // is never called, though the showing stays recorded.
            if (owner != null) {
                // The listener is registered before the dialog shows, so the dialog's outcome can
                // find it by id.
                new ViewModelProvider(owner).get(EngagementViewModel.class).setListener(id, listener);
                source.showLoveDialog();
            }
        });
    }
}
