/*
 * Builds an alert dialog from resource ids kept in the fragment's arguments and passes button
 * clicks to the hosting context. showDialog reuses a fragment already registered under the tag or
 * builds one through newInstance, then shows it unless it is already added. The listener is taken
 * from the context in onAttach and cleared in onDetach, so clicks reach the host only while
 * attached. onCreateDialog reads the arguments back and leaves out each part whose id is zero.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseDialogFragment;
import app.fragment.FragmentUtils;

public class AlertDialogFragment extends BaseDialogFragment {
    private OnButtonClickedListener listener;

    /**
     * Everything except cancelable goes into the arguments bundle; cancelable is set directly on
     * the fragment through setCancelable. Pass 0 for any id that should be left out, and userData
     * is handed back in both click callbacks.
     */
    public static AlertDialogFragment newInstance(String fragmentTag, int title, int message, int positiveButton, int negativeButton, boolean cancelable, boolean canceledOnTouchOutside, Bundle userData) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_KEY_FRAGMENT_TAG", fragmentTag);
        bundle.putInt("title", title);
        bundle.putInt("message", message);
        bundle.putInt("positiveButton", positiveButton);
        bundle.putInt("negativeButton", negativeButton);
        bundle.putBoolean("canceledOnTouchOutside", canceledOnTouchOutside);
        bundle.putBundle("userData", userData);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.setCancelable(cancelable);
        return alertDialogFragment;
    }

    public static AlertDialogFragment showDialog(FragmentManager fragmentManager, String fragmentTag, int title, int message, int positiveButton, int negativeButton, boolean cancelable, boolean canceledOnTouchOutside, Bundle userData) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        AlertDialogFragment alertDialogFragment = null;
        // A fragment of another type under this tag is ignored, and a new dialog is created under
        // the same tag.
        if (fragment instanceof AlertDialogFragment) {
            alertDialogFragment = (AlertDialogFragment) fragment;
        }
        // A reused dialog keeps its original arguments, so the ids, flags and userData given in
        // this call are not applied to it.
        if (alertDialogFragment == null) {
            alertDialogFragment = AlertDialogFragment.newInstance(fragmentTag, title, message, positiveButton, negativeButton, cancelable, canceledOnTouchOutside, userData);
        }
        // Keeps the same instance from being shown twice, for example when showDialog is called
        // again while the dialog is already up.
        if (!FragmentUtils.isFragmentAdded(alertDialogFragment)) {
            alertDialogFragment.show(fragmentManager, fragmentTag);
        }
        return alertDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnButtonClickedListener) {
            this.listener = (OnButtonClickedListener) context;
            return;
        }
        // Fails at attach time if the host cannot receive clicks, rather than on the first click.
        throw new RuntimeException(context.toString() + " must implement OnButtonClickedListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Expects arguments set by newInstance; getInt returns 0 for a missing key, which the
        // checks below treat as absent.
        Bundle arguments = getArguments();
        final String fragmentTag = arguments.getString("ARG_KEY_FRAGMENT_TAG");
        int title = arguments.getInt("title");
        int message = arguments.getInt("message");
        int positiveButton = arguments.getInt("positiveButton");
        int negativeButton = arguments.getInt("negativeButton");
        boolean canceledOnTouchOutside = arguments.getBoolean("canceledOnTouchOutside");
        final Bundle userData = arguments.getBundle("userData");

        // With title 0 and a non-zero message, the dialog shows only the message and no title bar
        // text.
        if (title != 0) {
            builder.setTitle(title);
        }
        if (message != 0) {
            builder.setMessage(message);
        }
        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // fragmentTag and userData are captured from the arguments so one host can
                    // tell its dialogs apart; userData may be null.
                    listener.onPositiveButtonClicked(dialogInterface, fragmentTag, userData);
                }
            });
        }
        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    listener.onNegativeButtonClicked(dialogInterface, fragmentTag, userData);
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public interface OnButtonClickedListener {
        void onPositiveButtonClicked(DialogInterface dialogInterface, String fragmentTag, Bundle userData);

        void onNegativeButtonClicked(DialogInterface dialogInterface, String fragmentTag, Bundle userData);
    }
}
