/*
 * Shows the engagement flow's feedback dialog at most once per fragment manager. It first looks
 * for an existing fragment under a fixed tag. Only when none is found does it build a
 * NoLoveFeedbackDialog and show it under that same tag, which is what lets the next check find it.
 */
package app.feedback;

import androidx.fragment.app.FragmentManager;

import app.engagement.NoLoveFeedbackDialog;
import app.fragment.FragmentUtils;

import java.util.LinkedHashMap;

/**
 * The feedback form opened on request (e.g. from the navigation drawer): the engagement flow's
 * feedback form, under the "EngagementId" of extraProperties.
 */
public final class FeedbackDialogFragment {

    /**
     * The lookup and show() must use the same tag; if they differed, repeated taps would stack
     * dialogs.
     */
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG";

    public static void show(FragmentManager fragmentManager, LinkedHashMap<String, String> extraProperties, boolean cancelable) {
        // A second tap while the form is open does not stack another one.
        if (FragmentUtils.hasFragmentWithTag(fragmentManager, FRAGMENT_TAG)) {
            return;
        }
        // A map without an "EngagementId" entry passes null as the id, because HashMap.get returns
        // null for a missing key.
        NoLoveFeedbackDialog.newInstance(extraProperties.get("EngagementId"), extraProperties, cancelable)
                .show(fragmentManager, FRAGMENT_TAG);
    }
}
