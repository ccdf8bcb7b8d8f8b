package engage;

import com.cyronia.quickstocks.R;

/**
 * Button texts of the feedback form.
 */
public final class FeedbackStrings {
    public static final int sendButton = R.string.msengage_feedback_send;
    public static final int cancelButton = R.string.msengage_feedback_cancel;
}
