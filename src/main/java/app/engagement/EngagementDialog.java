/*
 * Builds the first engagement question as an alert dialog whose message is a string resource
 * formatted with the app name. Yes shows the subclass's rating dialog and No shows a
 * NoLoveFeedbackDialog, each under a fixed fragment tag, and only if the host activity is resumed
 * and no fragment with that tag exists yet. Cancelling reports to the activity-scoped
 * EngagementViewModel. The arguments must carry the engagement id, custom info map and cancelable
 * flag, as LoveDialog.newInstance stores them.
 */
package app.engagement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseDialogFragment;
import com.cyronia.quickstocks.R;
import app.environment.AppEnvironment;
import engage.EngagementViewModel;
import app.fragment.FragmentUtils;

import java.util.LinkedHashMap;

public abstract class EngagementDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedStateInstance) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String appName = AppEnvironment.getInstance().getAppName();
        // A null name would be formatted as the text "null", so a generic phrase is used instead.
        if(appName == null) {
            appName = "this app";
        }

        builder.setMessage(String.format(getString(R.string.msengage_love_message), appName))
                .setPositiveButton(R.string.msengage_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentActivity mainActivity = EngagementDialog.this.getActivity();
                        // The click can arrive while the activity is gone or paused; showing then
                        // is skipped, since committing a fragment after its state is saved throws.
                        if(mainActivity == null || !mainActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            return;
                        }

                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

                        // The tag check stops a second rating dialog on repeated taps;
                        // EngagementPrompt checks the same tag before showing a new love dialog.
                        if(FragmentUtils.hasFragmentWithTag(fragmentManager, "FRAGMENT_TAG_MSENGAGE_RATING_DIALOG"))
                            return;
                        EngagementDialog.this.createRatingDialog().show(fragmentManager, "FRAGMENT_TAG_MSENGAGE_RATING_DIALOG");
                    }
                })
                .setNegativeButton(R.string.msengage_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        FragmentActivity mainActivity = EngagementDialog.this.getActivity();
                        if(mainActivity == null || !mainActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            return;
                        }

                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

                        // Same guard as the Yes branch, keyed to the feedback dialog's tag.
                        if(FragmentUtils.hasFragmentWithTag(fragmentManager, "FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG") ) {
                            return;
                        }
                        EngagementDialog.this.createNoLoveFeedbackDialog().show(fragmentManager, "FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG");
                    }
                });


        return builder.create();
    }

    protected NoLoveFeedbackDialog createNoLoveFeedbackDialog() {
        // Unchecked cast: the argument must have been stored as a LinkedHashMap; if it is absent,
        // null is passed on to the feedback dialog.
        LinkedHashMap<String, String> customInfoMap = (LinkedHashMap<String, String>)getArguments().getSerializable(
                "ARG_KEY_ENGAGEMENT_CUSTOM_INFO_MAP");
        return NoLoveFeedbackDialog.newInstance(
                getArguments().getString("ARG_KEY_ENGAGEMENT_ID"),
                customInfoMap,
                getArguments().getBoolean("ARG_KEY_CANCELABLE_DIALOGS"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        String engagementId = getArguments().getString("ARG_KEY_ENGAGEMENT_ID");
        EngagementViewModel viewModel = new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
        // Reports flags true and false with value 0, the same call RatingDialog makes for Remind
        // me later, with the message prefixed by the subclass's dialog name.
        viewModel.updateState(engagementId, true, false, 0, this.getDialogName() + ": Dialog cancelled");
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    abstract RatingDialog createRatingDialog();

    public abstract String getDialogName();
}
