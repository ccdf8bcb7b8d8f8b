/*
 * Asks the user to rate the app in an alert dialog with a title, an inflated content view whose
 * message is formatted with the app name, and three buttons. Rate logs result 1 and then calls the
 * subclass's openRatingLink; No thanks logs result 0; Remind me later and cancelling both call
 * updateState on the activity-scoped EngagementViewModel instead of logging. Only the engagement
 * id is read from the arguments, and each event message is prefixed by getDialogName.
 */
package app.engagement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseDialogFragment;
import com.cyronia.quickstocks.R;
import app.environment.AppEnvironment;
import engagementcore.EngagementSource;
import engage.EngagementViewModel;

public abstract class RatingDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Captured by the button listeners below, so it is read once when the dialog is built.
        String engagementId = getArguments().getString("ARG_KEY_ENGAGEMENT_ID");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        String appName = AppEnvironment.getInstance().getAppName();
        if(appName == null) {
            appName = "this app";
        }

        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(LayoutIds.layout, null);
        // The inflated layout must contain this view id; otherwise findViewById returns null and
        // setText throws.
        TextView messageView = contentView.findViewById(ViewIds.messageView);
        messageView.setText(String.format(getString(R.string.msengage_rating_message), appName));

        builder.setTitle(R.string.msengage_rating_title)
            .setView(contentView)
            .setPositiveButton(String.format(getString(R.string.msengage_rate), appName),
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    EngagementViewModel viewModel =
                            new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
                    // The event is logged before the link opens, so it is recorded even if opening
                    // the link fails.
                    EngagementSource.logEvent(engagementId,
                            1,
                            viewModel, getDialogName() + ": Opened rating link");
                    openRatingLink();
                }
            })
            .setNeutralButton(getString(R.string.msengage_later),
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    EngagementViewModel viewModel =
                            new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
                    // Unlike the other two buttons this does not call logEvent; the arguments
                    // match those in onCancel.
                    viewModel.updateState(engagementId,
                            true, false, 0, getDialogName() + ": Remind me later");
                }
            })
            .setNegativeButton(R.string.msengage_no_thanks,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    EngagementViewModel viewModel =
                            new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
                    // Result values: 1 for rate, 0 for no thanks, while NoLoveFeedbackDialog logs
                    // -1.
                    EngagementSource.logEvent(engagementId,
                            0,
                            viewModel, getDialogName() + ": No thanks");
                }
            });

        return builder.create();
    }

    // Cancelling records the same state update as "Remind me later".
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        String engagementId = getArguments().getString("ARG_KEY_ENGAGEMENT_ID");
        EngagementViewModel viewModel = new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
        viewModel.updateState(engagementId, true, false, 0, this.getDialogName() + ": Dialog cancelled");
    }

    /**
     * Runs from the Rate click, while the fragment is attached.
     */
    abstract void openRatingLink();

    public abstract String getDialogName();
}
