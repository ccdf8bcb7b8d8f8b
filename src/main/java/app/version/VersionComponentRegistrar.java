/*
 * Creates Firebase components that add VersionEntry values to the set that VersionComponent joins.
 * createVersionEntry contributes a fixed name and version. createVersionComponent instead defers
 * the version until the container can supply a Context, and then asks the extractor for it.
 */
package app.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Creates components that provide version entries.
 */
public class VersionComponentRegistrar {

    public static Component<?> createVersionEntry(String name, String version) {
        return Component.intoSet(VersionEntry.create(name, version), VersionEntry.class);
    }

    public static Component<?> createVersionComponent(String name, VersionExtractor<Context> extractor) {
        // Requires a Context from the container, so this entry is only built where one is
        // registered.
        return Component.intoSetBuilder(VersionEntry.class)
                .add(Dependency.required(Context.class))
                .factory(container -> instantiateVersion(name, extractor, container)).build();
    }

    private static VersionEntry instantiateVersion(String name, VersionExtractor<Context> extractor, ComponentContainer container) {
        // The extractor runs when the container builds the component, and its result becomes the
        // version paired with name.
        return VersionEntry.create(name, extractor.extract(container.get(Context.class)));
    }

    /**
     * Extracts a version string from the given value.
     */
    public interface VersionExtractor<T> {

        String extract(T context);
    }
}
