package engage;

import com.cyronia.quickstocks.R;

/**
 * Views of the feedback form.
 */
public final class FeedbackViewIds {
    public static final int feedbackInput = R.id.msengage_feedback_input;
    public static final int emailInput = R.id.msengage_feedback_email;
    public static final int emailSwitch = R.id.msengage_feedback_email_switch;
}
