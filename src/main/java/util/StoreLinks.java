/*
 * Opens a package's store page, trying the store app first and falling back to the web page.
 */
package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to an app's page in the Play Store.
 */
public final class StoreLinks {

    /**
     * Opens the store app on the package's page, or its web page when no store app is installed.
     */
    public static void openStoreListing(Context context, String packageName) {
        // Only a store app handles the market: scheme. Without one, startActivity throws
        // ActivityNotFoundException, which is caught below.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // The https link opens in any browser. If no browser can handle it, this second start
            // throws as well, and that exception is not caught here.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
