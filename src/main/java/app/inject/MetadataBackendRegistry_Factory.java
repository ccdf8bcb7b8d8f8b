/*
 * Dependency-injection factory for MetadataBackendRegistry. create() stores a context provider and
 * a CreationContextFactory provider, and each get() reads both and builds a registry through
 * provideInstance. Each registry keeps its own backend map, so two get() calls produce two
 * independent caches. A backend already resolved through one registry is looked up and created
 * again through the other.
 */
package app.inject;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

public final class MetadataBackendRegistry_Factory implements Factory<MetadataBackendRegistry> {
    private final Provider<Context> contextProvider;
    private final Provider<CreationContextFactory> creationContextFactoryProvider;

    public MetadataBackendRegistry_Factory(Provider<Context> contextProvider, Provider<CreationContextFactory> creationContextFactoryProvider) {
        this.contextProvider = contextProvider;
        this.creationContextFactoryProvider = creationContextFactoryProvider;
    }

    /**
     * Equivalent to calling the constructor; neither provider is called until get().
     */
    public static MetadataBackendRegistry_Factory create(Provider<Context> contextProvider, Provider<CreationContextFactory> creationContextFactoryProvider) {
        return new MetadataBackendRegistry_Factory(contextProvider, creationContextFactoryProvider);
    }

    /**
     * The parameter is Object and is cast to CreationContextFactory here, so a wrong type fails with
     * ClassCastException at run time, not at compile time.
     */
    public static MetadataBackendRegistry provideInstance(Context context, Object dependency) {

        return new MetadataBackendRegistry(context, ((CreationContextFactory) dependency));
    }

    @Override
    public MetadataBackendRegistry get() {
        // Each call constructs a new MetadataBackendRegistry.
        return provideInstance(contextProvider.get(), creationContextFactoryProvider.get());
    }
}
