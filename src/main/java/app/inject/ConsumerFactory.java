package app.inject;

import android.content.Context;

public final class ConsumerFactory implements b3.b_2<ListItem> {
    private final ba.a_2<Context> contextProvider;
    private final ba.a_2<Manager> dependencyProvider;

    public ConsumerFactory(ba.a_2<Context> contextProvider, ba.a_2<Manager> dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ConsumerFactory create(ba.a_2<Context> contextProvider, ba.a_2<Manager> dependencyProvider) {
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
