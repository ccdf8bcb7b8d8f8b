/*
 * Runs SubscriptionsActivity under Robolectric and checks the one-month buy button: it shows the
 * monthly price and is enabled, and a click that completes no purchase leaves the user
 * unsubscribed with the label unchanged.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {
    @Test
    public void anUnpaidUserSeesTheMonthlyPriceAndBuyingLeavesThemUnsubscribed() {
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper, so the button is read after they
        // have set its text.
        shadowOf(Looper.getMainLooper()).idle();
        Button buy = activity.findViewById(R.id.purchase_1month_buy_button);
        assertEquals("$1.99 / month", buy.getText().toString());
        assertTrue(buy.isEnabled());

        buy.performClick();
        // Runs whatever the click posted before the subscription state and the label are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MSCachedSubscription.getInstance().isSubscribed());
        assertEquals("$1.99 / month", buy.getText().toString());
    }
}
