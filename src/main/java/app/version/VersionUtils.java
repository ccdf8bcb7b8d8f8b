package app.version;

public final class VersionUtils {

    // Returns null when the version class is not available at runtime
    public static String getVersion() {
        try {
            return ca.a_2.o.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
