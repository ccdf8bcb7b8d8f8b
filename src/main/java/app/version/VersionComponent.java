/*
 * Builds a user-agent string from version entries supplied through Firebase components.
 * getComponents registers a factory that collects the container's set of VersionEntry values,
 * which are joined once in the constructor. Each call to getUserAgent then appends whatever
 * entries the VersionInfoProvider instance reports at that moment.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class VersionComponent implements UserAgentProvider {

    private final String versionString;
    private final VersionInfoProvider infoProvider;

    VersionComponent(Set<VersionEntry> entries, VersionInfoProvider provider) {
        this.versionString = joinVersions(entries);
        infoProvider = provider;
    }

    /**
     * Declares a dependency on the set of all VersionEntry components, so entries registered
     * elsewhere are gathered here.
     */
    public static Component<UserAgentProvider> getComponents() {
        return Component.builder(UserAgentProvider.class)
                .add(Dependency.setOf(VersionEntry.class))
                .factory(container -> createComponent(container)).build();
    }

    private static UserAgentProvider createComponent(ComponentContainer container) {
        return new VersionComponent(container.setOf(VersionEntry.class), VersionInfoProvider.getInstance());
    }

    // Joins entries as "name/version", separated by spaces
    private static String joinVersions(Set<VersionEntry> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<VersionEntry> iterator = versions.iterator();
        while (iterator.hasNext()) {
            VersionEntry entry = iterator.next();
            // Entries {a, 1.0} and {b, 2.0} give "a/1.0 b/2.0"; the order follows the set's
            // iteration, and an empty set gives "".
            builder.append(entry.getName()).append('/').append(entry.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getUserAgent() {
        // With no provider entries, only the stored string is returned; otherwise the entries are
        // joined again on each call, for example "a/1.0" + " " + "c/3".
        return (infoProvider.getVersionEntries().isEmpty()) ? versionString :
                versionString + " " + joinVersions(infoProvider.getVersionEntries());
    }

}
