/*
 * Opens a URL through an ACTION_VIEW intent. startActivity throws ActivityNotFoundException when
 * no installed app handles the URL.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LinkUtils {
    /**
     * Opens the url in the browser or the app that handles it.
     */
    public static void openLink(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
