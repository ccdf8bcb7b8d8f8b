/*
 * Wraps a FirebaseRemoteConfig. The typed getters read straight through, while fetchAndActivate
 * sets the minimum fetch interval, fetches, activates and reports one of four results. Every
 * result passes through complete(). That method notifies the registered listeners for every result
 * except PreviouslyActivated, then always calls the per-request callback. The listener list is the
 * only shared mutable state and is guarded by this object's lock.
 */
package app.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's remote settings on Firebase Remote Config. A key without a fetched value reads as its
 * default from the defaults resource.
 */
public class RemoteConfig {
    /**
     * Told after each fetch that changed the active values (success) or failed to (not success).
     */
    public interface ConfigListener {
        void onConfigChanged(boolean success);
    }

    public interface FetchCallback {
        enum Result { FetchFailed, ActivateFailed, PreviouslyActivated, Activated }

        void onFetchComplete(Result result);
    }

    private final FirebaseRemoteConfig config;
    private final List<ConfigListener> listeners = new ArrayList<>();

    /**
     * Package-private, so code outside this package obtains the instance from
     * RemoteConfigProvider.
     */
    RemoteConfig(FirebaseRemoteConfig config, int defaultsResId) {
        this.config = config;
        config.setDefaultsAsync(defaultsResId);
    }

    public long getLong(String key) {
        return config.getLong(key);
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public boolean getBoolean(String key) {
        return config.getBoolean(key);
    }

    /**
     * There is no removal, and a listener added twice is notified twice.
     */
    public synchronized void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * Fetches unless the last fetch is younger than cacheExpirationSeconds, then activates. The
     * callback and the listeners run on the main thread.
     */
    public void fetchAndActivate(long cacheExpirationSeconds, final FetchCallback callback) {
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpirationSeconds).build());
        config.fetch().addOnCompleteListener(fetch -> {
            if (!fetch.isSuccessful()) {
                complete(FetchCallback.Result.FetchFailed, callback);
                return;
            }
            // A failed activate task gives ActivateFailed. Otherwise activate's Boolean picks
            // Activated when fetched values were newly applied, and PreviouslyActivated when they
            // were already active.
            config.activate().addOnCompleteListener(activate -> complete(!activate.isSuccessful()
                    ? FetchCallback.Result.ActivateFailed
                    : activate.getResult() ? FetchCallback.Result.Activated : FetchCallback.Result.PreviouslyActivated, callback));
        });
    }

    private void complete(FetchCallback.Result result, FetchCallback callback) {
        // PreviouslyActivated means the active values did not change, so listeners are skipped.
        // For the other results, listeners receive true only on Activated and false on either
        // failure.
        if (result != FetchCallback.Result.PreviouslyActivated) {
            List<ConfigListener> copy;
            synchronized (this) {
                // The list is copied under the lock and the listeners are called outside it, so a
                // listener may call addListener without a ConcurrentModificationException.
                copy = new ArrayList<>(listeners);
            }
            for (ConfigListener listener : copy) {
                listener.onConfigChanged(result == FetchCallback.Result.Activated);
            }
        }
        // Runs after the listeners and for every result, so each fetchAndActivate reports to its
        // callback exactly once.
        callback.onFetchComplete(result);
    }
}
