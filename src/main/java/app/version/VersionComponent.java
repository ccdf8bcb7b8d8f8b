package app.version;

import java.util.Iterator;
import java.util.Set;

import n6.q_2;

/**
 * The user agent is the entries fixed at construction, followed by whatever entries infoProvider
 * holds at call time.
 */
public class VersionComponent implements UserAgentProvider {

    private final String versionString;
    private final VersionInfoProvider infoProvider;

    VersionComponent(Set<VersionEntry> entries, VersionInfoProvider provider) {
        this.versionString = joinVersions(entries);
        infoProvider = provider;
    }

    /**
     * Requires VersionEntry from the container, and createComponent reads them all as a Set.
     */
    public static n6.d_2<UserAgentProvider> getComponents() {
        return n6.d_2.c(UserAgentProvider.class)
                .b(q_2.k(VersionEntry.class))
                .e(container -> createComponent(container)).c();
    }

    private static UserAgentProvider createComponent(n6.e_2 container) {
        return new VersionComponent(container.d(VersionEntry.class), VersionInfoProvider.getInstance());
    }

    // Joins entries as "name/version", separated by spaces
    private static String joinVersions(Set<VersionEntry> versions) {
        // An empty set yields "". Order follows the set's iterator, so it is only stable if the
        // set's order is.
        StringBuilder builder = new StringBuilder();
        Iterator<VersionEntry> iterator = versions.iterator();
        while (iterator.hasNext()) {
            VersionEntry entry = iterator.next();
            builder.append(entry.getName()).append('/').append(entry.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getUserAgent() {
        // Example: versionString "a/1 b/2" with provider entries {c/3} gives "a/1 b/2 c/3". An
        // empty provider set avoids a trailing space.
        return (infoProvider.getVersionEntries().isEmpty()) ? versionString :
                versionString + " " + joinVersions(infoProvider.getVersionEntries());
    }

}
