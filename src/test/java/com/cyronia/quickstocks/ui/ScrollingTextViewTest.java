/*
 * Drives ScrollingTextView through restart, stop and startScrolling, and checks isStopped and
 * visibility after each call. A restart asked for before the view has a non-zero width stays
 * pending until a later layout gives it one, and only then does scrolling start and the view
 * become visible.
 */
package com.cyronia.quickstocks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollingTextViewTest {

    @Test
    public void startStopAndRestart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollingTextView view = new ScrollingTextView(activity);
        view.setText("Headline one | Headline two | Headline three");
        // Setting text alone does not show the view; it stays INVISIBLE until scrolling starts.
        assertEquals(View.INVISIBLE, view.getVisibility());

        // A restart before the view is in a window waits for its layout, then starts from the right edge.
        view.restart();
        assertTrue(view.isStopped());
        // Attaching the view at 400 px wide and idling the looper lets the layout pass run, and
        // that layout starts the pending restart.
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isStopped());
        assertEquals(View.VISIBLE, view.getVisibility());

        view.stop();
        assertTrue(view.isStopped());
        // After stop, startScrolling resumes without waiting for a new layout.
        view.startScrolling();
        assertFalse(view.isStopped());

        view.stop();
        // Once the view has been laid out, restart starts at once; no looper idle is needed before
        // the check.
        view.restart();
        assertFalse(view.isStopped());

        // A layout at zero width keeps the restart waiting for the next one.
        ScrollingTextView narrow = new ScrollingTextView(activity);
        narrow.setText("Headline");
        narrow.restart();
        // The first layout here is 0 px wide, so the restart must keep waiting rather than start.
        activity.setContentView(narrow, new FrameLayout.LayoutParams(0, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(narrow.isStopped());
        // New layout params cause another layout at 400 px, which the idle below runs, and the
        // restart that was kept waiting then starts.
        narrow.setLayoutParams(new FrameLayout.LayoutParams(400, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(narrow.isStopped());
    }
}
