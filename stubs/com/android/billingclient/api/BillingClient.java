// Stand-in for com.android.billingclient.api.BillingClient of the Google Play Billing Library 4.0.0
// (com.android.billingclient:billing) and the Play Store service behind it. It plays a device with
// Play and an account that has bought nothing: setup succeeds, the store lists the app's one
// subscription, no purchases are owned, and a purchase flow is always left by the user. Only a test
// may hand it owned purchases (setOwnedPurchasesForTesting). Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface SkuType {
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The store's product list for this app, by SKU. */
    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    /** Purchases the account owns; empty unless a test hands some. */
    private static final List<Purchase> owned = new ArrayList<>();

    static {
        try {
            SkuDetails month = new SkuDetails("{\"productId\":\"production.subscription.1month.0199\",\"type\":\"subs\",\"price\":\"$1.99\",\"subscriptionPeriod\":\"P1M\"}");
            catalog.put(month.getSku(), month);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** Test-facing: the purchases the account owns from now on (none clears them). */
    public static synchronized void setOwnedPurchasesForTesting(Purchase... purchases) {
        owned.clear();
        owned.addAll(Arrays.asList(purchases));
    }

    /**
     * Context is ignored, though the library's builder rejects a null one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener and enablePendingPurchases() are required");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * The store is always there, so the client is ready at once; the callback follows on the main
     * thread.
     */
    public void startConnection(final BillingClientStateListener listener) {
        // Unlike the library, which binds to the Play service asynchronously and may later call
        // onBillingServiceDisconnected, this is ready at once and never disconnects.
        connected = true;
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        // Only SUBSCRIPTIONS is reported as supported, whereas the library recognises other
        // feature types.
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                SkuDetails product = catalog.get(purchase.getSkus().get(0));
                if (product != null && product.getType().equals(skuType)) {
                    result.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), result);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails product = catalog.get(sku);
            if (product != null && product.getType().equals(params.getSkuType())) {
                found.add(product);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Shows the purchase screen; the account cannot pay, so the user leaves it and the outcome
     * reaches the PurchasesUpdatedListener as USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and nothing appears on screen, where the library would show
        // Play's purchase UI over it.
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        if (!catalog.containsKey(params.skuDetails.getSku())) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown SKU");
        }
        for (Purchase purchase : queryPurchases(params.skuDetails.getType()).getPurchasesList()) {
            if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Already owned");
            }
        }
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User left the purchase screen"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Reports OK for an owned token but, unlike Play, does not mark the purchase acknowledged, so
     * isAcknowledged keeps reading the stored JSON.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED, "");
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }
}
