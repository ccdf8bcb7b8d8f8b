/*
 * Process-wide registry of version entries. registerVersion adds entries and getVersionEntries
 * reads them as snapshots, and all access locks on the entries set.
 */
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide list of version entries registered at run time, added to the user agent when it is
 * asked for.
 */
public class VersionInfoProvider {

    private static final VersionInfoProvider INSTANCE = new VersionInfoProvider();

    private final Set<VersionEntry> entries = new HashSet<>();

    public static VersionInfoProvider getInstance() {
        return INSTANCE;
    }

    public void registerVersion(String name, String version) {
        synchronized (entries) {
            // Registering the same name and version twice adds nothing, because VersionEntry
            // compares by value. A new version under an existing name is added as a separate
            // entry.
            entries.add(VersionEntry.create(name, version));
        }
    }

    public Set<VersionEntry> getVersionEntries() {
        synchronized (entries) {
            // The set is copied under the lock, so the returned set neither changes with later
            // registrations nor accepts changes from callers.
            return Collections.unmodifiableSet(new HashSet<>(entries));
        }
    }
}
