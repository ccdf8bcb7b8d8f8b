package app.billing;

import java.util.Map;
import java.util.Set;

import app.model.FlaggedStamp;
import app.model.TextHolder;

/**
 * Receives billing results. Implementers are the Activities and Fragments that observe the billing
 * service; it holds them weakly and calls them on the main thread.
 */
public interface BillingListener {
    /**
     * A purchase flow ended; sent to every registered listener.
     */
    void onPurchaseResult(PurchaseResult result);

    /**
     * Verified subscriptions, null on failure. verifiedLocallyReason is null unless the server
     * could not be reached and the purchases were checked on the device.
     */
    void onEntitlementsResult(EntitlementsResult result, Set<FlaggedStamp> entitlements, String verifiedLocallyReason);

    /**
     * Store prices by SKU, null on failure.
     */
    void onProductInfo(PurchasesResult result, Map<String, TextHolder> productInfo);
}
