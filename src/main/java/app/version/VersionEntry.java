/*
 * Immutable name and version pair with value equality, so a set of entries holds each pair only
 * once.
 */
package app.version;

/**
 * A library name with its version, one entry of the user agent.
 */
public final class VersionEntry {

    private final String name;
    private final String version;

    private VersionEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static VersionEntry create(String name, String version) {
        return new VersionEntry(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        // Both fields are compared. create() accepts nulls, but a null name or version makes
        // equals and hashCode throw NullPointerException.
        return o instanceof VersionEntry && name.equals(((VersionEntry) o).name)
                && version.equals(((VersionEntry) o).version);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal entries always produce equal hashes.
        return name.hashCode() * 31 + version.hashCode();
    }
}
