package app.version;

import android.content.Context;

import n6.q_2;

/**
 * Creates components that provide version entries.
 */
public class VersionComponentRegistrar {

    public static n6.d_2<?> createVersionEntry(String name, String version) {
        // Registers a fixed entry whose version is known without the container.
        return n6.d_2.i(VersionEntry.create(name, version), VersionEntry.class);
    }

    public static n6.d_2<?> createVersionComponent(String name, VersionExtractor<Context> extractor) {
        // The version is not fixed here. It comes from the extractor, applied to the Context the
        // container supplies when it builds this entry.
        return n6.d_2.j(VersionEntry.class)
                .b(q_2.i(Context.class))
                .e(container -> instantiateVersion(name, extractor, container)).c();
    }

    private static VersionEntry instantiateVersion(String name, VersionExtractor<Context> extractor, n6.e_2 container) {
        // The extractor sees the container's Context, and whatever string it returns becomes the
        // version.
        return VersionEntry.create(name, extractor.extract(container.a(Context.class)));
    }

    /**
     * Extracts a version string from the given value.
     */
    public interface VersionExtractor<T> {

        String extract(T context);
    }
}
