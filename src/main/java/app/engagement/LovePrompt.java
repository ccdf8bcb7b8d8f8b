/*
 * Concrete prompt that creates a LoveDialog from the prompt's engagement id, custom info map and
 * cancelable flag.
 */
package app.engagement;

import androidx.fragment.app.FragmentActivity;

public class LovePrompt extends EngagementPrompt{

    public LovePrompt(String engagementId, FragmentActivity activity, boolean cancelable) {
        super(engagementId, activity, cancelable);
    }

    @Override
    EngagementDialog createDialog() {
        return LoveDialog.newInstance(getEngagementId(), getCustomInfoMap(), cancelable);
    }

}
