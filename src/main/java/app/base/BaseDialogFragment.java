package app.base;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base of the app's dialog fragments. Their dialogs are AppCompat AlertDialogs, so the fragment is
 * an AppCompatDialogFragment, which sets such a dialog up under the activity's AppCompat theme.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {
}
