/*
 * Lazily builds and caches transport backends by name. get() checks the map first. On a miss,
 * findFactory reads the meta-data of the app's TransportBackendDiscovery service, picks the
 * factory class listed for that name and instantiates it by reflection. The registry then stores
 * the backend that this factory creates from the CreationContextFactory's context for the name.
 * Lookup and creation both run inside the synchronized get(), so concurrent callers asking for one
 * name share a single instance.
 */
package app.inject;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.datatransport.runtime.backends.BackendFactory;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds transport backends by name. The meta-data of the TransportBackendDiscovery service maps
 * "backend:" + a BackendFactory class name to a comma-separated list of backend names; each backend
 * is made once, with a CreationContext from the CreationContextFactory.
 */
public class MetadataBackendRegistry implements BackendRegistry {
    private static final String BACKEND_KEY_PREFIX = "backend:";
    private final Context context;
    private final CreationContextFactory manager;
    /**
     * Holds only backends that were actually created. A name without a factory is never stored, so
     * each later get() for that name repeats the meta-data lookup.
     */
    private final Map<String, TransportBackend> backends = new HashMap<>();

    public MetadataBackendRegistry(Context context, CreationContextFactory manager) {
        this.context = context;
        this.manager = manager;
    }

    /** Returns null when no factory is declared for the name. */
    @Override
    public synchronized TransportBackend get(String backendName) {
        if (!backends.containsKey(backendName)) {
            BackendFactory factory = findFactory(backendName);
            if (factory == null) {
                return null;
            }
            // If manager.create or factory.create throws, nothing is stored and the exception
            // propagates out of get().
            backends.put(backendName, factory.create(manager.create(backendName)));
        }
        return backends.get(backendName);
    }

    private BackendFactory findFactory(String backendName) {
        try {
            Bundle metaData = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, TransportBackendDiscovery.class), PackageManager.GET_META_DATA).metaData;
            // A service without meta-data yields an empty key set, so the loop is skipped and the
            // method returns null.
            for (String key : metaData == null ? Collections.<String>emptySet() : metaData.keySet()) {
                Object names = metaData.get(key);
                if (key.startsWith(BACKEND_KEY_PREFIX) && names instanceof String
                        && Arrays.asList(((String) names).trim().split("\\s*,\\s*")).contains(backendName)) {
                    // The class name is the key with the "backend:" prefix removed, and the first
                    // matching key in the bundle's iteration order wins. The class needs an
                    // accessible no-argument constructor and must implement BackendFactory;
                    // otherwise an exception is thrown and caught below.
                    return (BackendFactory) Class.forName(key.substring(BACKEND_KEY_PREFIX.length()))
                            .getDeclaredConstructor().newInstance();
                }
            }
        } catch (Exception e) {
            // Every failure here becomes a logged warning and a null factory, including a missing
            // service, an unknown class, a failing constructor or a failed cast.
            Log.w("MetadataBackendRegistry", "No transport backend factory for " + backendName, e);
        }
        return null;
    }
}
