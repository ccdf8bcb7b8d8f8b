/*
 * Drives the billing service singleton through a test activity that observes it and implements its
 * listener, while setOwnedPurchasesForTesting decides which purchases the billing client reports.
 * Resuming the activity leads to an entitlements check whose result also rewrites the cached
 * subscribed flag. Each test first sets that flag true, so a value left stale would show. The
 * tests cover nothing owned, a price query for the subscription SKU, a purchase flow that ends
 * unfinished, and an owned purchase refused by server verification. Callbacks arrive through the
 * main looper, so each step idles it.
 */
package com.cyronia.mslibraries.msbilling.gpbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cyronia.mslibraries.msbilling.core.MSBillingService;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import app.billing.BillingListener;
import app.billing.EntitlementsResult;
import app.billing.PurchaseResult;
import app.billing.PurchasesResult;
import app.model.FlaggedStamp;
import app.model.TextHolder;
import app.subscription.SubscriptionUtils;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MSGpBillingServiceTest {
    /**
     * The one SKU the price and purchase tests use; its price is asserted as $1.99.
     */
    private static final String SKU = "production.subscription.1month.0199";

    /** A screen as the app's own: observes the billing service and caches what entitlements say. */
    public static class BillingScreen extends FragmentActivity implements BillingListener {
        EntitlementsResult entitlements;
        Set<FlaggedStamp> stamps;
        String verifiedLocallyReason;
        PurchasesResult productResult;
        Map<String, TextHolder> prices;
        PurchaseResult purchaseResult;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The singleton observes this activity's lifecycle, which the entitlement check on
            // resume relies on.
            getLifecycle().addObserver(MSBillingService.getInstance());
        }

        @Override
        public void onPurchaseResult(PurchaseResult result) {
            purchaseResult = result;
        }

        @Override
        public void onEntitlementsResult(EntitlementsResult result, Set<FlaggedStamp> entitlements, String verifiedLocallyReason) {
            this.entitlements = result;
            this.stamps = entitlements;
            this.verifiedLocallyReason = verifiedLocallyReason;
            boolean ok = result.status == EntitlementsResult.SubscriptionsStatus.OK;
            // The cache becomes true only when the status is OK and the set holds a subscription.
            // Any other status also writes false.
            MSCachedSubscription.getInstance().setSubscribed(ok && SubscriptionUtils.findSubscription(entitlements) != null);
        }

        @Override
        public void onProductInfo(PurchasesResult result, Map<String, TextHolder> productInfo) {
            productResult = result;
            prices = productInfo;
        }
    }

    /** QuickStocksApp has registered the cache and started billing. */
    @Before
    public void startBilling() {
        // Calling with no arguments means nothing is owned, which resets whatever a previous test
        // set.
        BillingClient.setOwnedPurchasesForTesting();
        idle();
        // a stale subscribed cache that the entitlement check must correct
        MSCachedSubscription.getInstance().setSubscribed(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after setup so the entitlements callback from resume has arrived before the test reads
     * the fields.
     */
    private static BillingScreen resumedScreen() {
        BillingScreen screen = Robolectric.buildActivity(BillingScreen.class).setup().get();
        idle();
        return screen;
    }

    @Test
    public void entitlementsOnResumeAreOkAndNotSubscribed() {
        BillingScreen screen = resumedScreen();

        assertEquals(EntitlementsResult.SubscriptionsStatus.OK, screen.entitlements.status);
        assertNull(SubscriptionUtils.findSubscription(screen.stamps));
        assertFalse(MSCachedSubscription.getInstance().isSubscribed());
    }

    @Test
    public void priceQueryGivesTheSkuPrice() {
        BillingScreen screen = resumedScreen();

        // Asks for the subscription SKUs' prices, and the answer reaches onProductInfo once the
        // looper is idled.
        MSBillingService.getInstance().queryPurchases(screen, SubscriptionUtils.getSubscriptionSkus());
        idle();

        assertEquals(PurchasesResult.PurchasesStatus.OK, screen.productResult.status);
        assertEquals(1, screen.prices.size());
        assertEquals("$1.99", screen.prices.get(SKU).text);
    }

    @Test
    public void purchaseFlowEndsWithoutPurchase() {
        BillingScreen screen = resumedScreen();
        assertTrue(MSBillingService.getInstance().isReady());

        // The screen serves as both activity and listener. The flow reports
        // PURCHASE_NOT_COMPLETED, and the cache keeps the false written by the entitlement check.
        MSBillingService.getInstance().launchPurchaseFlow(screen, screen, SKU);
        idle();

        assertEquals(PurchaseResult.PurchaseStatus.PURCHASE_NOT_COMPLETED, screen.purchaseResult.status);
        assertFalse(MSCachedSubscription.getInstance().isSubscribed());
    }

    @Test
    public void handedPurchaseIsRefusedByVerification() throws Exception {
        LocalServer server = LocalServer.start();
        // One owned, unacknowledged, auto-renewing purchase of the SKU. It is set before the
        // activity is built so that the check on resume sees it.
        BillingClient.setOwnedPurchasesForTesting(new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":1,\"autoRenewing\":true,\"acknowledged\":false}", "c2lnbmF0dXJl"));
        try {
            BillingScreen screen = Robolectric.buildActivity(BillingScreen.class).setup().get();
            // verification runs on its own thread, through the Lambda stand-in to the local server
            for (long end = System.currentTimeMillis() + 20000; screen.entitlements == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                idle();
            }

            assertEquals(EntitlementsResult.SubscriptionsStatus.OK, screen.entitlements.status);
            // checked by the server (no local fallback) and refused: an empty set, not a skipped check
            assertNull(screen.verifiedLocallyReason);
            assertNotNull(screen.stamps);
            assertTrue(screen.stamps.isEmpty());
            // The refusal corrects the stale true cache to false.
            assertFalse(MSCachedSubscription.getInstance().isSubscribed());
        } finally {
            // Resetting in finally keeps this purchase out of later tests even when an assertion
            // fails.
            BillingClient.setOwnedPurchasesForTesting();
            server.stop();
        }
    }
}
