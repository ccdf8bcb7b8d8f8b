package app.engagement;

import com.cyronia.quickstocks.R;

/**
 * Resource ids of layouts used by the engagement dialogs.
 */
public final class LayoutIds {
    public static final int layout;

    static {
        layout = R.layout.msengage_rating_dialog;
    }
}
