package app.engagement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseDialogFragment;
import com.cyronia.quickstocks.R;
import engagementcore.EngagementSource;
import engage.EngagementViewModel;

import com.cyronia.mslibraries.msengage.send_feedback.FeedbackSender;

import java.util.LinkedHashMap;

/**
 * The dialog that shows after a negative answer to the yes/no "Do you love (app)?" question.
 * It contains a form so that users can send comments as to why they don't love the app.
 *
 * In addition to lifecycle requirements expected for a dialog fragment, its onSaveInstanceState method also
 * stores the contents of its editable fields, namely:
 * (1) the text in the feedback edit text
 * (2) whether the email switch is on/off
 * (3) the contents of the email edit text
 * (4) the transiently saved email.
 *
 * It also allows the user to supply an email address.
 */
public class NoLoveFeedbackDialog extends BaseDialogFragment {

    private EditText feedbackInput;

    private SwitchCompat emailSwitch;

    private EditText emailInput;

    /**
     * This is the handler / holder of any email that is entered - it becomes the contents of the emailInput
     * when the user switches the SwitchCompat on.
     */
    private String transientEmail = new String();

    public static NoLoveFeedbackDialog newInstance(String engagementId, LinkedHashMap<String, String> customInfoMap, boolean cancelableDialogs) {
        NoLoveFeedbackDialog feedbackDialog = new NoLoveFeedbackDialog();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_ENGAGEMENT_ID", engagementId);
        args.putSerializable("ARG_KEY_ENGAGEMENT_CUSTOM_INFO_MAP", customInfoMap);

        feedbackDialog.setArguments(args);
        feedbackDialog.setCancelable(cancelableDialogs);

        return feedbackDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // This method reads fields assigned in onCreateDialog, so it relies on that method having
        // run first.
        super.onSaveInstanceState(outState);

        outState.putString("STATEKEY_STRING_FEEDBACKEDITTEXT", feedbackInput.getText().toString());

        outState.putBoolean("STATEKEY_BOOL_EMAILSWITCH", emailSwitch.isChecked());

        outState.putString("STATEKEY_STRING_EMAILEDITTEXT", emailInput.getText().toString());

        outState.putString("STATEKEY_STRING_TRANSIENTSAVEDEMAIL", transientEmail);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String engagementId = args.getString("ARG_KEY_ENGAGEMENT_ID");
        final LinkedHashMap<String, String> customInfoMap = (LinkedHashMap<String, String>)args.getSerializable(
                "ARG_KEY_ENGAGEMENT_CUSTOM_INFO_MAP");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = getLayoutInflater();
        View feedbackFormView = inflater.inflate(R.layout.msengage_feedback_form, null);
        feedbackInput = feedbackFormView.findViewById(R.id.msengage_feedback_input);

        /*
         * While the EditText has focus, its parent is asked not to intercept touch events, so that they go
         * directly to the EditText.
         */
        feedbackInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (feedbackInput.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Returning false still lets the EditText handle the touch, so the cursor and text
                // selection keep working.
                return false;
            }
        });

        emailInput = feedbackFormView.findViewById(R.id.msengage_feedback_email);

        // Disabled here directly because the switch listener runs only when the checked state
        // actually changes.
        emailInput.setFocusableInTouchMode(false);
        emailInput.setFocusable(false);
        emailInput.setEnabled(false);

        emailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (emailInput.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });

        emailSwitch = feedbackFormView.findViewById(R.id.msengage_feedback_email_switch);
        
        emailSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                emailInput.setFocusableInTouchMode(isChecked);
                emailInput.setFocusable(isChecked);
                emailInput.setEnabled(isChecked);

                // If a user types an address and then turns the switch off, the text moves into
                // transientEmail and the field is cleared. Turning the switch on again puts the
                // same text back.
                if(isChecked) {
                    // The assumption is that if this is the initial creation of the dialog - then the field is
                    // empty, and setting the EditText to the transientEmail will be null op.
                    emailInput.setText(transientEmail);
                    emailInput.setHint("contact@email.com");
                } else {
                    transientEmail = emailInput.getText().toString(); // Make backup of the email.
                    emailInput.setText(""); // Make the contents of the field empty.
                    emailInput.setHint("");
                }
            }
        });

        // explicitly turn emailSwitch off
        emailSwitch.setChecked(false);

        // The switch is restored first because its listener overwrites the email field. The email
        // text is set next so that it wins, and transientEmail is set last so the listener cannot
        // replace it.
        if(savedInstanceState != null) {

            String feedbackEditText = savedInstanceState.getString("STATEKEY_STRING_FEEDBACKEDITTEXT", "");
            feedbackInput.setText(feedbackEditText);

            boolean emailSwitchState = savedInstanceState.getBoolean("STATEKEY_BOOL_EMAILSWITCH", false);
            emailSwitch.setChecked(emailSwitchState);

            String emailEditText = savedInstanceState.getString("STATEKEY_STRING_EMAILEDITTEXT", "");
            emailInput.setText(emailEditText);

            transientEmail = savedInstanceState.getString("STATEKEY_STRING_TRANSIENTSAVEDEMAIL", "");
        }

        builder.setView(feedbackFormView)
            .setPositiveButton(R.string.msengage_feedback_send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    String email;

                    if(emailSwitch.isChecked()) {
                        email = emailInput.getText().toString();
                    } else {
                        // When the switch is off, a fixed marker is sent instead of whatever was
                        // typed.
                        email = "OptedOut";
                    }

                    FeedbackSender.sendFeedback(feedbackInput.getText().toString(), email, customInfoMap);

                    // The view model is scoped to the activity, so it is the same instance the
                    // other engagement dialogs use. requireActivity() throws if the dialog is
                    // detached.
                    EngagementViewModel viewModel = new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
                    EngagementSource.logEvent(engagementId, -1, viewModel, getDialogName() + ": User sent feedback");
                }
            })
            .setNegativeButton(R.string.msengage_feedback_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    EngagementViewModel viewModel = new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
                    EngagementSource.logEvent(engagementId, -1, viewModel, getDialogName() + ": Cancelled feedback form");
                }
            });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Like the Cancel button, this records result -1 through logEvent.
        String engagementId = getArguments().getString("ARG_KEY_ENGAGEMENT_ID");
        EngagementViewModel viewModel = new ViewModelProvider(requireActivity()).get(EngagementViewModel.class);
        EngagementSource.logEvent(engagementId, -1, viewModel, getDialogName() + ": Dialog cancelled");
    }

    public String getDialogName() {
        return "MSNoLoveFeedbackDialog";
    }
}
