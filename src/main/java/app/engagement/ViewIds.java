package app.engagement;

import com.cyronia.quickstocks.R;

/**
 * Resource ids of views used by the engagement dialogs.
 */
public final class ViewIds {

    // AlertDialog views
    public static final int messageView;

    static {
        messageView = R.id.msengage_rating_message;
    }
}
