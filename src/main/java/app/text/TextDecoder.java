package app.text;

import androidx.core.text.HtmlCompat;

/**
 * Decodes text that comes with HTML entities and markup (names from the search server).
 */
public final class TextDecoder {

    public static CharSequence decode(String text, int flags) {
        return HtmlCompat.fromHtml(text, flags);
    }
}
