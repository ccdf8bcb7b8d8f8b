package app.version;

public final class VersionUtils {

    // Returns null when the version class is not available at runtime
    public static String getVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
