/*
 * Turns HTML into plain text using the legacy parsing mode; null input returns null instead of
 * throwing.
 */
package app.util2;

import androidx.core.text.HtmlCompat;

public final class HtmlText {

    public static String decodeHtml(String html) {
        String decoded = null;
        if (html != null) {
            decoded = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        }
        return decoded;
    }
}
