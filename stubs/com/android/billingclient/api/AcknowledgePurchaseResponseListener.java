// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of the Google Play
// Billing Library 4.0.0 (com.android.billingclient:billing).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
