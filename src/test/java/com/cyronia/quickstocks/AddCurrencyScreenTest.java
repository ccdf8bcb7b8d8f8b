/*
 * Opens the add-currency screen, selects the currency or crypto tab, optionally moves the first
 * spinner and presses Go. It then reads the SearchResult parcel that the screen returns with
 * RESULT_OK as it finishes. The test checks the default pair on the currency tab and the second
 * entry on the crypto tab.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCurrencyScreenTest {

    /** Picks position `from` on the tab's first spinner, taps Go and returns the pick. */
    private AddCurrencyActivity.SearchResult pick(int tab, int from) {
        AddCurrencyActivity activity = Robolectric.buildActivity(AddCurrencyActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idling the main looper lets the tab switch settle, so the page's fragment exists when it
        // is looked up by the tag "f" plus the tab index.
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f" + tab).requireView();
        // A negative position leaves the spinner at its default: pick(0, -1) gets EUR against USD
        // without touching it.
        if (from >= 0) {
            ((Spinner) page.findViewById(R.id.fromSpinner)).setSelection(from);
        }
        page.findViewById(R.id.goButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getExtras().getParcelable("SearchResult");
    }

    @Test
    public void currencyAndCryptoTabsReturnTheChosenPair() {
        AddCurrencyActivity.SearchResult currency = pick(0, -1);
        assertEquals("EURUSD=X", currency.symbol);
        assertEquals("EUR -> USD", currency.code);
        assertEquals("CCY", currency.name);

        AddCurrencyActivity.SearchResult crypto = pick(1, 1);
        assertEquals("ETH-USD", crypto.symbol);
        assertEquals("ETH -> USD", crypto.code);
        assertEquals("CCC", crypto.name);
    }
}
