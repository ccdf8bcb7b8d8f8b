/*
 * Drives an alert dialog fragment inside a Robolectric activity that implements its button
 * listener. It checks that each button press reaches the host as a callback carrying the dialog's
 * tag and the Bundle passed when the dialog was shown. The host records presses as one string of
 * signs and tags, so their order shows in a single assertion. Every show or click is followed by
 * idling the main looper, so fragment transactions and click handlers have run before the next
 * step.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyronia.quickstocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    /**
     * The appcompat theme is set before super.onCreate because appcompat's AlertDialog needs an
     * AppCompat theme on its host.
     */
    public static class Host extends AppCompatActivity implements AlertDialogFragment.OnButtonClickedListener {
        String clicks = "";
        Bundle lastData;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPositiveButtonClicked(DialogInterface dialog, String tag, Bundle data) {
            clicks += "+" + tag;
            lastData = data;
        }

        @Override
        public void onNegativeButtonClicked(DialogInterface dialog, String tag, Bundle data) {
            clicks += "-" + tag;
            lastData = data;
        }
    }

    /**
     * Shows the dialog under the tag PAYWALL, using app_name for both text resources. Idling the
     * main looper commits the fragment transaction, so getDialog() has a dialog when the caller
     * clicks.
     */
    private AlertDialogFragment show(Host host, Bundle data) {
        AlertDialogFragment fragment = AlertDialogFragment.showDialog(host.getSupportFragmentManager(),
                "PAYWALL", R.string.app_name, R.string.app_name, android.R.string.ok,
                android.R.string.cancel, true, false, data);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void buttonsReachTheHostWithTheirTag() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle data = new Bundle();
        data.putString("from", "filter");

        AlertDialogFragment fragment = show(host, data);
        // A second request under the same tag reuses the dialog on screen.
        assertSame(fragment, show(host, data));
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        fragment = show(host, data);
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One positive press and then one negative press give "+" and then "-", each followed by
        // the tag. lastData holds the Bundle from the latest press, the one built in this test.
        assertEquals("+PAYWALL-PAYWALL", host.clicks);
        assertEquals("filter", host.lastData.getString("from"));
    }
}
