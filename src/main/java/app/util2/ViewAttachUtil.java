/*
 * Reports whether a view is currently attached to a window, treating a null view as detached.
 */
package app.util2;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewAttachUtil {

    /**
     * False for a null view, which is what a destroyed ad row leaves behind.
     */
    public static boolean isAttached(View view) {
        return view != null && ViewCompat.isAttachedToWindow(view);
    }
}
