/*
 * Holds the application context and two clocks, so that a backend only has to supply its name to
 * get a CreationContext. MetadataBackendRegistry calls create() with a backend's name the first
 * time it builds that backend.
 */
package app.inject;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.CreationContext;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Makes the CreationContext a transport backend is built with: the application context, the wall
 * and monotonic clocks, and the backend's name.
 */
public class CreationContextFactory {
    private final Context applicationContext;
    private final Clock wallClock;
    private final Clock monotonicClock;

    public CreationContextFactory(Context applicationContext, Clock wallClock, Clock monotonicClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }

    /**
     * The context and clocks are the same for every call; only backendName varies.
     */
    public CreationContext create(String backendName) {
        return CreationContext.create(applicationContext, wallClock, monotonicClock, backendName);
    }
}
