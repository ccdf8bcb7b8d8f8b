package app.engagement;

/**
 * Resource ids of layouts used by the engagement dialogs.
 */
public final class LayoutIds {
    public static final int layout;

    static {
        // Must match the generated id of the rating dialog's layout.
        layout = 2131492922;
    }
}
