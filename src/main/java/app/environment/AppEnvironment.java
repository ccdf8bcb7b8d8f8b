/*
 * Process-wide holder of the Application, set by init and read through getInstance. Its helpers
 * ask the PackageManager for the app label, version name, version code and installer. The package
 * lookups catch their failures and return text or 0, so they do not throw to the caller.
 */
package app.environment;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The application and what the package manager says about it, for the libraries that have no
 * context of their own. init is called once from Application.onCreate.
 */
public final class AppEnvironment {

    /**
     * volatile so that a thread calling getInstance sees the instance that init published.
     */
    private static volatile AppEnvironment instance;

    private final Application application;

    private AppEnvironment(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        // A second call replaces the earlier instance.
        instance = new AppEnvironment(application);
    }

    /**
     * Null until init has been called.
     */
    public static AppEnvironment getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The application label (the package name when the app has none).
     */
    public String getAppName() {
        return application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString();
    }

    /**
     * The exception text when the package lookup fails.
     */
    public String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return e.toString();
        }
    }

    /**
     * 0 when the package lookup fails.
     */
    public int getVersionCode() {
        try {
            PackageInfo packageInfo = getPackageInfo();
            // From API 28 the version code is a long, and the cast to int keeps only its low 32
            // bits, dropping versionCodeMajor.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The installing store's package, null when installed otherwise, or the exception text.
     */
    public String getInstallerName() {
        try {
            // Any exception, such as an unknown package, is returned as its text rather than
            // thrown.
            return application.getPackageManager().getInstallerPackageName(application.getPackageName());
        } catch (Exception e) {
            return e.toString();
        }
    }

    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
    }
}
