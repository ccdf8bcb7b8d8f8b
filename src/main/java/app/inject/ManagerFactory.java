package app.inject;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

/**
 * Builds a new Manager on every get(). It stores the three providers rather than their values, so
 * each call asks them again.
 */
public final class ManagerFactory implements Factory<Manager> {
    private final Provider<Context> contextProvider;
    private final Provider<Clock> firstProvider;
    private final Provider<Clock> secondProvider;

    public ManagerFactory(Provider<Context> contextProvider, Provider<Clock> firstProvider, Provider<Clock> secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static ManagerFactory create(Provider<Context> contextProvider, Provider<Clock> firstProvider, Provider<Clock> secondProvider) {
        return new ManagerFactory(contextProvider, firstProvider, secondProvider);
    }

    /**
     * Static path for callers that already hold the dependencies. get() routes through it, so both
     * paths build Manager the same way.
     */
    public static Manager provideInstance(Context context, Clock first, Clock second) {
        return new Manager(context, first, second);
    }

    @Override
    public Manager get() {
        return provideInstance(contextProvider.get(), firstProvider.get(), secondProvider.get());
    }
}
