/*
 * Google Play variant of the rating dialog; it opens the store listing for the app's own package
 * name.
 */
package app.engagement;

import android.os.Bundle;

import util.StoreLinks;

public class RatingDialogGooglePlay extends RatingDialog {

    public static RatingDialogGooglePlay newInstance(String engagementId, boolean cancelable) {
        RatingDialogGooglePlay ratingDialog = new RatingDialogGooglePlay();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_ENGAGEMENT_ID", engagementId);

        ratingDialog.setArguments(args);
        // Cancelability is applied to the fragment but not stored in its arguments.
        ratingDialog.setCancelable(cancelable);

        return ratingDialog;
    }

    @Override
    void openRatingLink() {
        // requireContext throws if the fragment is detached.
        StoreLinks.openStoreListing(requireContext(), requireContext().getPackageName());
    }

    @Override
    public String getDialogName() {
        return "MSRatingDialogGooglePlay";
    }
}
