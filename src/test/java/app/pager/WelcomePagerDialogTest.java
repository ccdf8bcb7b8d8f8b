package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.cyronia.quickstocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import welcome.WelcomeInfoFragment;
import welcome.WelcomeRatingFragment;

@RunWith(RobolectricTestRunner.class)
public class WelcomePagerDialogTest {

    public static class Host extends AppCompatActivity implements ViewPagerDialogFragment.DialogListener {
        ViewPagerDialogFragment doneDialog;
        int doneUserData;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDialogDone(ViewPagerDialogFragment dialog, int userData) {
            doneDialog = dialog;
            doneUserData = userData;
        }
    }

    @Test
    public void pagesWithPrevAndNextAndDoneReachesTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ViewPagerDialogFragment dialog = new ViewPagerDialogFragment();
        dialog.setSizePercents(0.90f, 0.70f, 0.50f, 0.90f);
        dialog.setFragmentClasses(new ArrayList<Class<? extends Fragment>>(
                Arrays.asList(WelcomeInfoFragment.class, WelcomeRatingFragment.class)));
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoticeDialogFragment);
        dialog.show(host.getSupportFragmentManager(), "NewUserDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager2 pager = dialog.requireView().findViewById(R.id.viewpager_dialog_pager);
        Button prev = dialog.requireView().findViewById(R.id.viewpager_dialog_prev);
        Button next = dialog.requireView().findViewById(R.id.viewpager_dialog_next);
        assertFalse(dialog.isCancelable());
        assertFalse(prev.isEnabled());
        assertEquals("Next", next.getText().toString());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(prev.isEnabled());
        assertEquals("Done", next.getText().toString());

        prev.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertNull(host.doneDialog);

        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog, host.doneDialog);
        assertEquals(-1, host.doneUserData);
        assertFalse(dialog.isAdded());
    }
}
