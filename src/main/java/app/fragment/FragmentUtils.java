/*
 * Static guards that callers run before showing or touching a fragment or its dialog. isShowing
 * builds on isFragmentAdded, so a null or detached fragment is reported as not showing without its
 * dialog ever being asked for.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Null-safe checks on fragments and their hosts, made before a fragment is shown.
 */
public final class FragmentUtils {

    public static boolean hasFragmentWithTag(FragmentManager fragmentManager, String tag) {
        // The fragment manager itself is not null-checked, so passing null throws
        // NullPointerException.
        return fragmentManager.findFragmentByTag(tag) != null;
    }

    public static boolean isFragmentAdded(Fragment fragment) {
        return fragment != null && fragment.isAdded();
    }

    /**
     * True while the dialog fragment is added and its dialog is on screen.
     */
    public static boolean isShowing(DialogFragment dialogFragment) {
        if (!isFragmentAdded(dialogFragment)) {
            return false;
        }
        // getDialog() can return null, for example before the dialog has been created, so it is
        // checked before isShowing() is called.
        Dialog dialog = dialogFragment.getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * True when the activity is gone, finishing or destroyed. Safe to call from any thread.
     */
    public static boolean isActivityFinishing(Activity activity) {
        // A null activity counts as finishing, so callers can pass a host that may already be gone
        // without their own null check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
