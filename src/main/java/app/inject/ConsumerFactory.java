package app.inject;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

public final class ConsumerFactory implements Factory<ListItem> {
    private final Provider<Context> contextProvider;
    private final Provider<Manager> dependencyProvider;

    public ConsumerFactory(Provider<Context> contextProvider, Provider<Manager> dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ConsumerFactory create(Provider<Context> contextProvider, Provider<Manager> dependencyProvider) {
        return new ConsumerFactory(contextProvider, dependencyProvider);
    }

    /**
     * The parameter is Object and is cast to Manager here, so a wrong type fails with
     * ClassCastException at run time, not at compile time.
     */
    public static ListItem provideInstance(Context context, Object dependency) {

        return new ListItem(context, ((Manager) dependency));
    }

    @Override
    public ListItem get() {
        // Each call constructs a new ListItem.
        return provideInstance(contextProvider.get(), dependencyProvider.get());
    }
}
