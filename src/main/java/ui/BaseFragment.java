package ui;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's information dialogs, such as the upgrade info. The host checks them with
 * FragmentUtils.isShowing, so they are dialog fragments.
 */
public abstract class BaseFragment extends DialogFragment {
}
