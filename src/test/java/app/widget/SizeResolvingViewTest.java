/*
 * Measures a custom view against different parent constraints. It checks that the view asks for
 * its minimum size, is clamped by an AT_MOST limit, ignores an UNSPECIFIED one, and takes an
 * EXACTLY size over its minimum.
 */
package app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SizeResolvingViewTest {

    @Test
    public void measuresToItsMinimumWithinTheParentsLimits() {
        SizeResolvingView view = new SizeResolvingView(RuntimeEnvironment.getApplication());
        view.setMinimumWidth(40);
        view.setMinimumHeight(30);

        view.measure(MeasureSpec.makeMeasureSpec(25, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // AT_MOST 25 is below the minimum of 40, so the width is clamped to 25. The UNSPECIFIED
        // height gives the minimum of 30.
        assertEquals(25, view.getMeasuredWidth());
        assertEquals(30, view.getMeasuredHeight());

        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(70, MeasureSpec.EXACTLY));
        // AT_MOST 100 is above the minimum, which leaves 40, and EXACTLY 70 overrides the minimum
        // of 30.
        assertEquals(40, view.getMeasuredWidth());
        assertEquals(70, view.getMeasuredHeight());
    }
}
