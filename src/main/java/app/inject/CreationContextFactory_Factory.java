/*
 * Dependency-injection factory for CreationContextFactory. create() only wraps the three
 * providers. get() pulls the context, the wall clock and the monotonic clock from them, in that
 * order, and passes them to provideInstance, which calls the constructor. Because the providers
 * are stored rather than their values, a provider that returns a different object each time
 * changes what the next get() receives.
 */
package app.inject;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

/**
 * Builds a new CreationContextFactory on every get(). It stores the three providers rather than
 * their values, so each call asks them again.
 */
public final class CreationContextFactory_Factory implements Factory<CreationContextFactory> {
    private final Provider<Context> contextProvider;
    private final Provider<Clock> wallClockProvider;
    private final Provider<Clock> monotonicClockProvider;

    public CreationContextFactory_Factory(Provider<Context> contextProvider, Provider<Clock> wallClockProvider, Provider<Clock> monotonicClockProvider) {
        this.contextProvider = contextProvider;
        this.wallClockProvider = wallClockProvider;
        this.monotonicClockProvider = monotonicClockProvider;
    }

    /**
     * Equivalent to calling the constructor; no provider is called here.
     */
    public static CreationContextFactory_Factory create(Provider<Context> contextProvider, Provider<Clock> wallClockProvider, Provider<Clock> monotonicClockProvider) {
        return new CreationContextFactory_Factory(contextProvider, wallClockProvider, monotonicClockProvider);
    }

    /**
     * Static path for callers that already hold the dependencies. get() routes through it, so both
     * paths build CreationContextFactory the same way.
     */
    public static CreationContextFactory provideInstance(Context context, Clock wallClock, Clock monotonicClock) {
        return new CreationContextFactory(context, wallClock, monotonicClock);
    }

    @Override
    public CreationContextFactory get() {
        // None of the providers runs until this call, so a provider that throws fails here rather
        // than in create().
        return provideInstance(contextProvider.get(), wallClockProvider.get(), monotonicClockProvider.get());
    }
}
