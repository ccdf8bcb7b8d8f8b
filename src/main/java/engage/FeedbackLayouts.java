package engage;

import com.cyronia.quickstocks.R;

/**
 * Layout of the feedback form.
 */
public final class FeedbackLayouts {
    public static final int feedbackForm = R.layout.msengage_feedback_form;
}
