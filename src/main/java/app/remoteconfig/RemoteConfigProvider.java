/*
 * Lazily creates the process-wide RemoteConfig on the first getInstance(). The method is
 * synchronized, so concurrent first callers cannot build two instances with separate listener
 * lists.
 */
package app.remoteconfig;

import com.cyronia.quickstocks.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The one RemoteConfig of the process, with the defaults of R.xml.remote_config_defaults.
 */
public final class RemoteConfigProvider {
    private static RemoteConfig instance;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig(FirebaseRemoteConfig.getInstance(), R.xml.remote_config_defaults);
        }
        return instance;
    }
}
