/*
 * Builds an ACTION_SEND intent with a plain-text type and wraps it in a system chooser. When no
 * activity can take the chooser, it returns false instead of throwing.
 */
package app.exchange;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.core.text.HtmlCompat;

/**
 * Shares a text through the system chooser.
 */
public final class ShareHelper {

    /**
     * Sends subject and body as plain text; with isHtml the body is HTML and is sent as styled
     * text. Returns true when the chooser was started.
     */
    public static boolean share(Activity activity, CharSequence chooserTitle, StringBuilder subject, StringBuilder body, boolean isHtml) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        // With isHtml the body is parsed into styled text, so receivers that read spans see the
        // formatting while the type stays text/plain.
        intent.putExtra(Intent.EXTRA_TEXT, isHtml ? HtmlCompat.fromHtml(body.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY) : body.toString());
        try {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
