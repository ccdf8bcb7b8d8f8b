package app.inject;

import android.content.Context;

/**
 * Builds a new Manager on every get(). It stores the three providers rather than their values, so
 * each call asks them again.
 */
public final class ManagerFactory implements b3.b_2<Manager> {
    private final ba.a_2<Context> contextProvider;
    private final ba.a_2<j3.a_2> firstProvider;
    private final ba.a_2<j3.a_2> secondProvider;

    public ManagerFactory(ba.a_2<Context> contextProvider, ba.a_2<j3.a_2> firstProvider, ba.a_2<j3.a_2> secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static ManagerFactory create(ba.a_2<Context> contextProvider, ba.a_2<j3.a_2> firstProvider, ba.a_2<j3.a_2> secondProvider) {
        return new ManagerFactory(contextProvider, firstProvider, secondProvider);
    }

    /**
     * Static path for callers that already hold the dependencies. get() routes through it, so both
     * paths build Manager the same way.
     */
    public static Manager provideInstance(Context context, j3.a_2 first, j3.a_2 second) {
        return new Manager(context, first, second);
    }

    @Override
    public Manager get() {
        return provideInstance(contextProvider.get(), firstProvider.get(), secondProvider.get());
    }
}
