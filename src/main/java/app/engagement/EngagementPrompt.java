/*
 * Engagement source that shows the love dialog in a FragmentActivity held only weakly, so the
 * prompt does not keep a finished activity alive. The same activity serves as Context and
 * ViewModelStoreOwner, and both return null once it is collected. showLoveDialog shows the
 * subclass's dialog under the love tag only when the activity is resumed and no engagement dialog
 * is already present.
 */
package app.engagement;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStoreOwner;

import engagementcore.EngagementSource;
import app.fragment.FragmentUtils;

import java.lang.ref.WeakReference;

public abstract class EngagementPrompt extends EngagementSource {

    private final WeakReference<FragmentActivity> activityRef;
    /**
     * Passed by subclasses into the dialogs they create, which copy it on down the chain.
     */
    protected boolean cancelable;

    public EngagementPrompt(String engagementId, FragmentActivity activity, boolean cancelable) {
        super(engagementId);
        this.activityRef = new WeakReference<FragmentActivity>(activity);
        this.cancelable = cancelable;
    }

    /**
     * Convenience method to check whether an Engagement dialog (i.e. LoveDialog, Rating, NoLoveFeedback) is in the
     * fragment manager.
     */
    private boolean hasEngagementDialog(FragmentManager fragmentManager) {
        if (FragmentUtils.hasFragmentWithTag(fragmentManager, "FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG")) {
            return true;
        }

        if (FragmentUtils.hasFragmentWithTag(fragmentManager, "FRAGMENT_TAG_MSENGAGE_RATING_DIALOG")) {
            return true;
        }

        if (FragmentUtils.hasFragmentWithTag(fragmentManager, "FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG") ) {
            return true;
        }

        return false;
    }

    abstract EngagementDialog createDialog();

    @Override
    public Context getContext() {
        return activityRef.get();
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return activityRef.get();
    }

    @Override
    protected void showLoveDialog() {
        FragmentActivity mainActivity = activityRef.get();
        if (mainActivity == null || !mainActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        // Any of the three tags blocks the show, so a new love dialog is not stacked on a flow
        // already on screen.
        if (hasEngagementDialog(fragmentManager)) {
            return;
        }
        EngagementDialog loveDialogFragment = createDialog();
        // Uses the tag that hasEngagementDialog checks first.
        loveDialogFragment.show(fragmentManager, "FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG");
    }
}
