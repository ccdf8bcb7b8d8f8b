/*
 * Concrete love question whose Yes answer leads to the Google Play rating dialog; newInstance
 * stores the engagement id, custom info map and cancelable flag that EngagementDialog reads back.
 */
package app.engagement;

import android.os.Bundle;

import java.util.LinkedHashMap;

public class LoveDialog extends EngagementDialog {

    public static LoveDialog newInstance(String engagementId, LinkedHashMap<String, String> customInfoMap, boolean cancelableDialogs) {
        LoveDialog loveDialogFragment = new LoveDialog();
        Bundle args = new Bundle();
        args.putString("ARG_KEY_ENGAGEMENT_ID", engagementId);
        args.putSerializable("ARG_KEY_ENGAGEMENT_CUSTOM_INFO_MAP", customInfoMap);
        args.putBoolean("ARG_KEY_CANCELABLE_DIALOGS", cancelableDialogs);
        loveDialogFragment.setArguments(args);
        // The flag is also kept in the arguments so the follow-up dialogs get the same
        // cancelability.
        loveDialogFragment.setCancelable(cancelableDialogs);

        return loveDialogFragment;
    }

    @Override
    RatingDialog createRatingDialog() {
        String engagementId = getArguments().getString("ARG_KEY_ENGAGEMENT_ID");
        // Only the id and flag are passed; the rating dialog does not receive the custom info map.
        return RatingDialogGooglePlay.newInstance(engagementId, getArguments().getBoolean("ARG_KEY_CANCELABLE_DIALOGS"));
    }

    @Override
    public String getDialogName() {
        return "MSLoveDialogGooglePlay";
    }
}
