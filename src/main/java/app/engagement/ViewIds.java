package app.engagement;

/**
 * Resource ids of views used by the engagement dialogs.
 */
public final class ViewIds {

    // AlertDialog views
    public static final int messageView;

    static {
        // Must match the message view's id in the generated resources.
        messageView = 2131296267;
    }
}
