/*
 * Adapts the Google Play Billing client to the MSBillingService API for subscription products: it
 * looks up prices, launches purchases and rebuilds the user's entitlements from owned purchases.
 * init creates one instance and stores it in MSBillingService.instance. The constructor opens the
 * billing connection, and the connection callbacks then either run queued entitlement requests or
 * schedule a reconnect with growing delays. Owned purchases are filtered by the app's SKU set and
 * purchase state, checked by PurchaseVerifier, turned into FlaggedStamp entries and acknowledged.
 * Replies meant for one listener are dropped once that listener leaves the weakly keyed listener
 * map, while purchase updates go to every registered listener.
 */
package com.cyronia.mslibraries.msbilling.gpbilling;

import android.app.Activity;
import android.app.Application;

import app.billing.BillingListener;
import app.billing.EntitlementsResult;
import app.billing.PurchaseResult;
import app.billing.PurchasesResult;
import codes.ResponseCodes;
import app.model.FlaggedStamp;
import app.model.TextHolder;
import util.MainThread;
import verification.VerificationCallbacks;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cyronia.mslibraries.msbilling.core.MSBillingService;
import com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification.PurchaseVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Registers itself as both the purchases-updated listener and the connection-state listener of its
 * own BillingClient, so every purchase outcome and every connection change arrives through this
 * object's callbacks.
 */
public class MSGpBillingService extends MSBillingService implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Built once in the constructor and never replaced; reconnects after a disconnect call
     * startConnection on this same client.
     */
    private BillingClient billingClient = null;

    /**
     * Exponent of the reconnect backoff. It is raised each time a scheduled reconnect runs and set
     * back to 0 only when setup finishes with OK.
     */
    private int retryCount = 0;
    /**
     * Registered listeners, keyed weakly so a listener the app no longer references can be garbage
     * collected and drop out; the Boolean value is only a placeholder. Async callbacks check
     * membership here before delivering a result.
     */
    private final WeakHashMap<BillingListener, Boolean> listeners = new WeakHashMap<>();

    /**
     * The SKUs the app accepts. processEntitlements skips any purchase whose first SKU is not in
     * this set.
     */
    private Set<String> skus = null;
    /**
     * Handed to PurchaseVerifier for every verification. The constructor requires it to be
     * non-null when local verification is allowed.
     */
    private VerificationCallbacks verificationCallbacks = null;

    /**
     * Listeners whose updateEntitlements call arrived before the client was ready. The map keeps
     * one entry per listener, and onBillingSetupFinished replays and clears it after a successful
     * setup.
     */
    private final WeakHashMap<BillingListener, Boolean> pendingListeners = new WeakHashMap<>();

    // lifecycle

    private MSGpBillingService(Application application, boolean allowLocalVerification, Set<String> skus, VerificationCallbacks verificationCallbacks) {
        // The base class receives the application and the verification flag before any billing
        // state is set up here; getApplication() below reads what it stores.
        super(application, allowLocalVerification);

        this.skus = skus;
        this.verificationCallbacks = verificationCallbacks;
        // Checked before the BillingClient is built, so a rejected configuration throws out of the
        // constructor without opening a connection, and createInstance leaves
        // MSBillingService.instance unset.
        if(allowLocalVerification && verificationCallbacks == null) {
            throw new IllegalArgumentException("MSGpBilling allowLocalVerification, but no callbacks registered");
        }

        // enablePendingPurchases lets the library return purchases in PENDING state;
        // processEntitlements later skips those. Passing this as listener routes purchase results
        // to onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(getApplication()).setListener(this).enablePendingPurchases().build();
        // A freshly built client is normally not ready yet. The outcome of startConnection comes
        // back later through onBillingSetupFinished or onBillingServiceDisconnected.
        if (!billingClient.isReady()) {
            logDebug("MSGpBillingService: BillingClient start connection");
            this.billingClient.startConnection(this);
        }
    }

    // update entitlements

    private void acknowledge(Purchase purchase){
        // Returns early for purchases already acknowledged, so calling this again for the same
        // purchase on a later entitlement refresh sends no second request.
        if(purchase.isAcknowledged()) {
            // Only the first SKU of the purchase is logged, matching how the rest of this class
            // treats a purchase as a single-SKU item.
            logDebug("MSGpBilling.AcknowledgePurchase: Already acknowledged Sku " + purchase.getSkus().get(0));
            return;
        }

        logDebug("MSGpBilling.AcknowledgePurchase: Acknowledging Sku " + purchase.getSkus().get(0));

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        // Acknowledgement is asynchronous, and its outcome is only logged: no listener hears of a
        // failure and nothing retries here. A later updateEntitlements call tries again because
        // the purchase will still report not acknowledged.
        this.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            // Callback after a purchase acknowledgement has been attempted
            public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult == null) {
                    logError("onAcknowledgePurchaseResponse: null BillingResult");
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                if (responseCode != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    logError("onAcknowledgePurchaseResponse: responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");
                    return;
                }
                logDebug("onAcknowledgePurchaseResponse: responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");
            }
        });
    }

    // purchase

    private void notifyListeners(final PurchaseResult purchaseResult) {
        // Broadcasts to every registered listener, because a purchase update from the billing
        // library carries no link to the listener that started the flow.
        for(Map.Entry<BillingListener, Boolean> entry : this.listeners.entrySet()) {
            entry.getKey().onPurchaseResult(purchaseResult);
        }
    }

    // convenience constructor

    private static void createInstance(Application application, boolean allowLocalVerification, Set<String> skus, VerificationCallbacks callbacks) {
        // Double-checked creation: the outer test avoids locking once an instance exists, and the
        // inner test under the class lock stops two concurrent first calls from both constructing
        // one. Once an instance exists, later init calls change nothing, even if they pass
        // different arguments.
        if (MSBillingService.instance == null) {
            synchronized (MSBillingService.class) {
                if (MSBillingService.instance == null) {
                    MSBillingService.instance = new MSGpBillingService(application, allowLocalVerification, skus, callbacks);
                }
            }
        }
    }

    // update entitlements

    private void processEntitlements(final BillingListener listener, List<Purchase> purchaseList) {
        // A null list is treated as owning nothing: the result is OK with no stamps, not a
        // failure.
        if (purchaseList == null) {
            listener.onEntitlementsResult(new EntitlementsResult(EntitlementsResult.SubscriptionsStatus.OK, "Purchases is null.  No entitlements found", null), null, null);
            return;
        }

        List<Purchase> fullyPurchasedPurchases = new ArrayList<>();
        int skipped = 0;
        // Each purchase is either kept for verification or counted as skipped. For example, three
        // purchases with one unknown SKU, one PENDING and one PURCHASED give skipped = 2 and one
        // purchase sent on to verification.
        for (Purchase purchase : purchaseList) {
            // Only the first SKU decides membership, so a purchase whose other SKUs are in the app
            // set but whose first is not is skipped.
            if (!this.skus.contains(purchase.getSkus().get(0))) {
                logWarning("MSGpBillingService.ProcessEntitlements: Skipping purchase of sku (" + purchase.getSkus().get(0) + "). Sku is unavailable (according to app).");
                skipped += 1;
                continue;
            }

            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    fullyPurchasedPurchases.add(purchase);
                    break;

                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    logDebug("MSGpBillingService.ProcessEntitlements: Skipping purchase of sku " + purchase.getSkus().get(0) + ". PurchaseState is UNSPECIFIED_STATE.");
                    skipped += 1;
                    break;

                case Purchase.PurchaseState.PENDING:
                    logDebug("MSGpBillingService.ProcessEntitlements: Skipping purchase of sku " + purchase.getSkus().get(0) + ". PurchaseState is PENDING.");
                    skipped += 1;
                    break;

                default:
                    logError("MSGpBillingService.ProcessEntitlements: Skipping purchase of sku " + purchase.getSkus().get(0) + ". PurchaseState is unknown (" + purchase.getPurchaseState() + ")");
                    skipped += 1;
                    break;
            }
        }

        // With nothing in PURCHASED state, verification is skipped and the listener gets OK with a
        // null stamp set. The message reports the skipped count, so the earlier example that also
        // had no PURCHASED purchase would read "Skipped 3".
        if (fullyPurchasedPurchases.size() == 0) {
            listener.onEntitlementsResult(new EntitlementsResult(EntitlementsResult.SubscriptionsStatus.OK, "No Purchases in PURCHASED state. Skipped " + skipped, null), null, null);
            return;
        }

        // PurchaseVerifier is expected to call back with one Boolean per purchase, in the same
        // order as fullyPurchasedPurchases, because results are matched to purchases by index
        // below.
        PurchaseVerifier.verifyPurchases(fullyPurchasedPurchases, this.verificationCallbacks, new PurchaseVerifier.VerificationCallback() {
            @Override
            public void onResult(final List<Boolean> inVerifiedPurchases, final String verifiedLocallyReason) {
                // The result is handled on the handler from MainThread.getMainHandler(), whatever
                // thread the verifier calls back on. Listener callbacks and acknowledge calls
                // therefore run there.
                MainThread.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        logDebug("OnVerificationComplete: VerifiedPurchases (" + inVerifiedPurchases + ") InVerifiedLocallyReason (" + verifiedLocallyReason + ")");

                        // These defaults are overwritten by each branch below. flaggedStampSet
                        // stays null on every failure path, so listeners see null stamps together
                        // with a non-OK status.
                        EntitlementsResult.SubscriptionsStatus status = EntitlementsResult.SubscriptionsStatus.FAILED;
                        String message = "";
                        String code = null;
                        Set<FlaggedStamp> flaggedStampSet = null;

                        // A null list means verification as a whole failed. This is reported as
                        // VERIFICATION_FAILED rather than as a configuration fault.
                        if (inVerifiedPurchases == null) {
                            status = EntitlementsResult.SubscriptionsStatus.VERIFICATION_FAILED;
                            message = "MSGpBillingService.OnVerificationComplete Online purchase verification failed. InVerifiedPurchases is null";
                            logError(message);
                            code = "GP_VCM_VF";
                        } else if (inVerifiedPurchases.size() != fullyPurchasedPurchases.size()) {
                            status = EntitlementsResult.SubscriptionsStatus.DEVELOPER_ERROR;
                            message = "MSGpBillingService.OnVerificationComplete InVerifiedPurchases.size(" + inVerifiedPurchases.size() + ") != FullyPurchasedPurchases.size(" + fullyPurchasedPurchases.size() + ")";
                            logError(message);
                            code = "GP_VCM_SZ";
                        } else {
                            // A null entry would throw when auto-unboxed in the loop below, so it
                            // is rejected up front as DEVELOPER_ERROR.
                            if (inVerifiedPurchases.contains(null)) {
                                status = EntitlementsResult.SubscriptionsStatus.DEVELOPER_ERROR;
                                message = "MSGpBillingService.OnVerificationComplete InVerifiedPurchases contains null entries";
                                logError(message);
                                code = "GP_VCM_CNL";
                            } else {
                                // Update Entitlements
                                flaggedStampSet = new HashSet<>();
                                // Walks results and purchases in step. For example, results [true,
                                // false] for purchases A and B give a set holding only A's stamp,
                                // acknowledge only A, and produce the message "1 validated
                                // entitlements of 2 purchases".
                                for (int i = 0; i < inVerifiedPurchases.size(); i++) {
                                    if (inVerifiedPurchases.get(i)) {
                                        Purchase purchase = fullyPurchasedPurchases.get(i);

                                        String sku = purchase.getSkus().get(0);
                                        // The stamp's flag is the auto-renew state of the
                                        // subscription, so a verified subscription whose renewal
                                        // is turned off still yields a stamp, with enabled false.
                                        Boolean enabled = purchase.isAutoRenewing();

                                        flaggedStampSet.add(new FlaggedStamp(sku, enabled, null));

                                        // acknowledge each verified purchase
                                        MSGpBillingService.this.acknowledge(purchase);
                                    }
                                }

                                // OK is reported even when no purchase verified; the stamp set is
                                // then empty but not null.
                                status = EntitlementsResult.SubscriptionsStatus.OK;
                                message = "MSGpBillingService.OnVerificationComplete " + flaggedStampSet.size() + " validated entitlements of " + inVerifiedPurchases.size() + " purchases";
                            }
                        }

                        // This check comes after the loop, so verified purchases are still
                        // acknowledged even when the listener unregistered while verification was
                        // running.
                        if (!MSGpBillingService.this.listeners.containsKey(listener)) {
                            logDebug("OnVerificationComplete: MSBillingResultListener is not registered.  OnReceivedEntitlements() will not be called.");
                            return;
                        }

                        // The verifier's local-verification reason is passed through unchanged as
                        // the third argument on every outcome, including failures.
                        listener.onEntitlementsResult(new EntitlementsResult(status, message, code), flaggedStampSet, verifiedLocallyReason);
                    }
                });
            }
        });
    }

    // purchase

    private void handlePurchaseSkuDetails(final BillingListener listener, final Activity activity, final String sku, final com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Checked first, so a listener that unregistered while the SKU lookup was in flight gets
        // nothing and no billing flow is launched.
        if (!this.listeners.containsKey(listener)) {
            logDebug("MSGpBillingService.Purchase_SkuDetailsReceived: MSBillingResultListener is not registered.  OnPurchaseFinished() will not be called.");
            return;
        }
        if (billingResult == null) {
            logError("MSGpBillingService.Purchase_SkuDetailsReceived: null BillingResult");
            listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.FAILED, "MSGpBillingService.Purchase_SkuDetailsReceived: null BillingResult", "GP_PSDR_NBR"));
            return;
        }

        int responseCode = billingResult.getResponseCode();
        logDebug("MSGpBillingService.Purchase_SkuDetailsReceived: responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");

        // The code string is derived from a fixed prefix plus the response code, and is attached
        // to every result from this switch except the two special cases that set their own code.
        String code = ResponseCodes.codeFor("GP_PSDR_", responseCode);
        switch (responseCode) {
            case com.android.billingclient.api.BillingClient.BillingResponseCode.OK:
                // exactly one SkuDetails matching the requested sku is expected
                SkuDetails skuDetails = null;
                // The lookup asked for exactly one SKU, so OK is accepted only for a one-element
                // list whose SKU equals the requested one. An empty list, two entries or a
                // different SKU all end as UNKNOWN_SKU with code GP_PSDR_NUL.
                if (skuDetailsList.size() == 1) {
                    SkuDetails testSkuD = skuDetailsList.get(0);
                    if (testSkuD.getSku().equals(sku)) {
                        skuDetails = testSkuD;
                    }
                }

                if (skuDetails == null) {
                    logError("MSGpBillingService.Purchase_SkuDetailsReceived: Unknown Sku. querySkuDetailsAsync didn't return a SkuDetails for " + sku);
                    listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.UNKNOWN_SKU, "MSGpBillingService.Purchase_SkuDetailsReceived: Unknown Sku. querySkuDetailsAsync didn't return a SkuDetails for " + sku, "GP_PSDR_NUL"));
                    return;
                }

                startBillingFlow(listener, activity, skuDetails);
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR:
            // At this stage, before any flow is launched, ITEM_ALREADY_OWNED is reported as a
            // plain FAILED; the launch step in startBillingFlow maps the same code to
            // ITEM_ALREADY_OWNED.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.FAILED, "MSGpBillingService.MSGpBillingService.Purchase_SkuDetailsReceived: " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.DEVELOPER_ERROR, "MSGpBillingService.MSGpBillingService.Purchase_SkuDetailsReceived: " + ResponseCodes.describe(responseCode), code));
                break;

            // An unavailable product maps to UNKNOWN_SKU, the same status as a lookup that
            // returned no matching details.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                // Requested product is not available for purchase.
                logWarning("MSGpBillingService.Purchase_SkuDetailsReceived: ITEM_UNAVAILABLE");
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.UNKNOWN_SKU, "MSGpBillingService.MSGpBillingService.Purchase_SkuDetailsReceived: " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED:
                // Transaction was canceled by the user
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.PURCHASE_NOT_COMPLETED, "MSGpBillingService.MSGpBillingService.Purchase_SkuDetailsReceived: " + ResponseCodes.describe(responseCode), code));
                break;

            default:
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.UNKNOWN_RESULT, "MSGpBillingService.onSkuDetailsResponse: Unknown ResponseCode " + ResponseCodes.describe(responseCode), code));
                break;
        }
    }

    private void startBillingFlow(BillingListener listener, Activity activity, com.android.billingclient.api.SkuDetails skuDetails) {
        // The flow is built from the SkuDetails returned by the lookup, which is why
        // launchPurchaseFlow has to query details before it can reach this step.
        com.android.billingclient.api.BillingFlowParams billingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        com.android.billingclient.api.BillingResult billingResult = this.billingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult == null) {
            logError("MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow null BillingResult");
            listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.FAILED, "MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow null BillingResult", "GP_PLBF_NBR"));
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String code = ResponseCodes.codeFor("GP_PLBF_", responseCode);
        switch (responseCode) {
            // OK only means the purchase screen opened. The final outcome arrives later in
            // onPurchasesUpdated and is sent to all listeners through notifyListeners, not only to
            // this one.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.OK:
                logDebug("MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");
                break;

            // Every non-OK code is reported straight to the calling listener, because in that case
            // no purchase update follows.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED:
                // Transaction was canceled by the user
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.PURCHASE_NOT_COMPLETED, "MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                // Requested product is not available for purchase.
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.UNKNOWN_SKU, "MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                logError("MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.FAILED, "MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.DEVELOPER_ERROR, "MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // The user already owns the item.
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.ITEM_ALREADY_OWNED, "MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow " + ResponseCodes.describe(responseCode), code));
                break;

            default:
                logError("MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");
                listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.UNKNOWN_RESULT, "MSGpBillingService.Purchase_SkuDetailsReceived_LaunchBillingFlow: launchBillingFlow Unknown ResponseCode " + ResponseCodes.describe(responseCode), code));
                break;
        }
    }

    // many listeners, one service

    public static void init(Application application, boolean allowLocalVerification, Set<String> skus, VerificationCallbacks verificationCallbacks) {
        // Only the application is checked here; the constructor enforces the rule about local
        // verification and callbacks.
        if (application == null) {
            throw new IllegalArgumentException("Application is null");
        }

        MSGpBillingService.createInstance(application, allowLocalVerification, skus, verificationCallbacks);
    }

    // purchase update callback

    @Override
    // Callback after purchases have been updated
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // A null result cannot be tied to any request, so the failure goes to every registered
        // listener.
        if (billingResult == null) {
            logError("MSGpBillingService.onPurchasesUpdated: null BillingResult");
            notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.FAILED, "MSGpBillingService.onPurchasesUpdated: null BillingResult", "GP_PCU_NBR"));
            return;
        }

        int responseCode = billingResult.getResponseCode();
        logDebug("MSGpBillingService.onPurchasesUpdated: responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");

        String code = ResponseCodes.codeFor("GP_PCU_", responseCode);
        switch (responseCode) {
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            // In this callback FEATURE_NOT_SUPPORTED counts as FAILED, while the SKU lookup and
            // launch steps report it as DEVELOPER_ERROR.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.FAILED, "MSGpBillingService.onPurchasesUpdated: " + ResponseCodes.describe(responseCode), code));
                break;

            // The purchases list is only logged, not processed. Listeners learn that a purchase
            // finished and must call updateEntitlements to obtain verified stamps, whether or not
            // the list is null.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    logDebug("MSGpBillingService.onPurchasesUpdated: Success, but got null purchases. You should UpdateEntitlements to handle this.");
                } else {
                    logDebug("MSGpBillingService.onPurchasesUpdated: Success, " + purchases.size() + " purchases");
                }
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.OK, "MSGpBillingService.onPurchasesUpdated: " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED:
                // Transaction was canceled by the user
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.PURCHASE_NOT_COMPLETED, "MSGpBillingService.onPurchasesUpdated: " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                // Requested product is not available for purchase.
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.UNKNOWN_SKU, "MSGpBillingService.onPurchasesUpdated: " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                logError("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.DEVELOPER_ERROR, "MSGpBillingService.onPurchasesUpdated: " + ResponseCodes.describe(responseCode), code));
                break;

            // A generic ERROR from a purchase update maps to PURCHASE_NOT_COMPLETED, the same
            // status as a user cancel, because the message treats it as a probable payment
            // problem.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR:
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.PURCHASE_NOT_COMPLETED, "MSGpBillingService.onPurchasesUpdated: Likely a payment issue " + ResponseCodes.describe(responseCode), code));
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.ITEM_ALREADY_OWNED, "MSGpBillingService.onPurchasesUpdated: " + ResponseCodes.describe(responseCode), code));
                break;

            default:
                notifyListeners(new PurchaseResult(PurchaseResult.PurchaseStatus.UNKNOWN_RESULT, "MSGpBillingService.onPurchasesUpdated: " +  " Unknown ResponseCode " + ResponseCodes.describe(responseCode), code));
                break;
        }
    }

    // billing connection callbacks

    @Override
    // Callback after BillingSetup has been called (via StartConnection)
    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        if (billingResult == null) {
            logError("MSGpBillingService.onBillingSetupFinished: null BillingResult");
            return;
        }
        logDebug("MSGpBillingService.onBillingSetupFinished: responseCode (" + ResponseCodes.describe(billingResult.getResponseCode()) + ") message (" + billingResult.getDebugMessage() + ")");
        // On a non-OK setup the queued listeners stay queued and retryCount is not reset. They
        // wait for a later successful setup.
        if (billingResult.getResponseCode() != com.android.billingclient.api.BillingClient.BillingResponseCode.OK)
            return;

        // Resetting here makes the next disconnect start again from the shortest delay.
        this.retryCount = 0; // reset

        // process pending things
        for(Map.Entry<BillingListener, Boolean> entry : this.pendingListeners.entrySet()) {
            BillingListener listener = entry.getKey();

            logDebug("MSGpBillingService.onBillingSetupFinished: calling queued UpdateEntitlements");
            this.updateEntitlements(listener);
        }
        this.pendingListeners.clear();
    }

    @Override
    // Callback after the billing service has disconnected
    public void onBillingServiceDisconnected() {
        logDebug("MSGpBillingService.onBillingServiceDisconnected");

        // Delay in milliseconds is (1.5^retryCount − 0.9) × 1000, rounded. retryCount 0 gives 100
        // ms, 1 gives 600, 2 gives 1350 and 3 gives 2475, so each reconnect after a failure waits
        // longer.
        long nextInterval = Math.round((Math.pow(1.5, retryCount) - .9) * 1000);

        // try again with exponential backoff
        MainThread.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count goes up when the reconnect runs, not when it is scheduled, so the
                // delay computed for the next disconnect uses the raised exponent.
                ++retryCount;
                billingClient.startConnection(MSGpBillingService.this);
            }
        }, nextInterval);
    }

    // MSBillingService API

    @Override
    public void queryPurchases(final BillingListener listener, Set<String> skus) {
        // Despite its name, this method looks up product details for the given SKUs and returns
        // their prices through onProductInfo; it does not read owned purchases.
        logDebug("MSGpBillingService.GetProductInfo called");

        // Unlike updateEntitlements, this does not queue while the client is not ready. The
        // listener at once gets DEVELOPER_ERROR with code GP_GPI_CNR.
        if (!billingClient.isReady()) {
            logError("MSGpBillingService.GetProductInfo: BillingClient is not ready");
            listener.onProductInfo(new PurchasesResult(PurchasesResult.PurchasesStatus.DEVELOPER_ERROR, "MSGpBillingService.GetProductInfo: BillingClient is not ready.", "GP_GPI_CNR"),null);
            return;
        }

        // The set is copied into a list because the params builder takes a list. The query asks
        // only for subscription (SUBS) details, so in-app products are not returned.
        List<String> skuList = new ArrayList<>(skus);
        com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(com.android.billingclient.api.BillingClient.SkuType.SUBS);

        // query sku details
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A listener that unregistered before the reply arrived is skipped silently.
                if (!MSGpBillingService.this.listeners.containsKey(listener)) {
                    logDebug("onSkuDetailsResponse: MSBillingResultListener is not registered.  OnReceivedProductInfo() will not be called.");
                    return;
                }

                if (billingResult == null) {
                    logError("onSkuDetailsResponse: null BillingResult");
                    listener.onProductInfo(new PurchasesResult(PurchasesResult.PurchasesStatus.FAILED, "MSGpBillingService.onSkuDetailsResponse: null billingResult", "GP_SDR_NBR"),null);
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                logDebug("onSkuDetailsResponse: responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");
                String code = ResponseCodes.codeFor("GP_SDR_", responseCode);
                switch (responseCode) {
                    // An unavailable item is reported as OK with an empty price map rather than as
                    // a failure, so callers see no prices instead of an error.
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        // Requested product is not available for purchase.
                        logWarning("onSkuDetailsResponse: ITEM_UNAVAILABLE");
                        listener.onProductInfo(new PurchasesResult(PurchasesResult.PurchasesStatus.OK, "MSGpBillingService.onSkuDetailsResponse: " + ResponseCodes.describe(responseCode), code),new HashMap<String, TextHolder>());
                        break;

                    case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        listener.onProductInfo(new PurchasesResult(PurchasesResult.PurchasesStatus.FAILED, "MSGpBillingService.onSkuDetailsResponse: " + ResponseCodes.describe(responseCode), code),null);
                        break;

                    case com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        listener.onProductInfo(new PurchasesResult(PurchasesResult.PurchasesStatus.DEVELOPER_ERROR, "MSGpBillingService.onSkuDetailsResponse: " + ResponseCodes.describe(responseCode), code),null);
                        break;

                    // Builds one entry per returned detail, keyed by SKU and holding its formatted
                    // price. SKUs the store did not return are simply absent, and the map may hold
                    // fewer keys than were requested.
                    case com.android.billingclient.api.BillingClient.BillingResponseCode.OK:
                        logDebug("onSkuDetailsResponse: " + skuDetailsList.size() + " available skus ");
                        Map<String, TextHolder> productInfo = new HashMap<>();
                        for (SkuDetails skuDetails : skuDetailsList) {
                            productInfo.put(skuDetails.getSku(), new TextHolder(skuDetails.getPrice()));
                        }
                        listener.onProductInfo(new PurchasesResult(PurchasesResult.PurchasesStatus.OK, "MSGpBillingService.onSkuDetailsResponse: " + ResponseCodes.describe(responseCode), code),productInfo);
                        break;

                    default:
                        listener.onProductInfo(new PurchasesResult(PurchasesResult.PurchasesStatus.UNKNOWN_RESULT, "MSGpBillingService.onSkuDetailsResponse: " + ResponseCodes.describe(responseCode), code),null);
                        break;
                }
            }
        });
    }

    @Override
    public void launchPurchaseFlow(final BillingListener listener, final android.app.Activity activity, final String sku) {
        logDebug("MSGpBillingService.Purchase called");

        // Fails at once with DEVELOPER_ERROR when not connected; nothing is queued for a later
        // reconnect.
        if (!billingClient.isReady()) {
            logError("MSGpBillingService.Purchase: BillingClient is not ready");
            listener.onPurchaseResult(new PurchaseResult(PurchaseResult.PurchaseStatus.DEVELOPER_ERROR, "MSGpBillingService.Purchase: BillingClient is not ready.", "GP_PUR_CNR"));
            return;
        }

        List<String> skus = new ArrayList<>();
        skus.add(sku);

        // Looks up the single requested SKU as a subscription. handlePurchaseSkuDetails then
        // checks the reply and, on success, calls startBillingFlow.
        com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType(com.android.billingclient.api.BillingClient.SkuType.SUBS);

        // grab the product info
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final com.android.billingclient.api.BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                MSGpBillingService.this.handlePurchaseSkuDetails(listener, activity, sku, billingResult, skuDetailsList);
            }
        });
    }

    @Override
    protected void addListener(BillingListener listener) {
        // Re-adding a listener that is already registered keeps one entry. The weak key means
        // registration alone does not keep the listener alive.
        listeners.put(listener, Boolean.FALSE);
        logDebug("MSGpBillingService.RegisterListener: " + listener.toString() + ". Now have " + this.listeners.size());
    }

    @Override
    public boolean isReady() {
        // Ready means both connected and able to sell subscriptions; a connected client whose
        // device reports the feature unsupported still returns false.
        if(!billingClient.isReady()) {
            logError("MSGpBillingService.SubscriptionsSupported: BillingClient is not ready");
            return false;
        }

        // Are subscriptions supported?
        com.android.billingclient.api.BillingResult billingResult = billingClient.isFeatureSupported(com.android.billingclient.api.BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult == null) {
            logError("MSGpBillingService.SubscriptionsSupported: null BillingResult");
            return false;
        }

        logDebug("MSGpBillingService.SubscriptionsSupported: isFeatureSupported responseCode (" + ResponseCodes.describe(billingResult.getResponseCode()) + ") message (" + billingResult.getDebugMessage() + ")");
        if (billingResult.getResponseCode() != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            logWarning("MSGpBillingService.SubscriptionsSupported: Subscriptions not supported (" + billingResult.getDebugMessage() + ")");
            return false;
        }

        return true;
    }

    @Override
    protected void removeListener(BillingListener listener) {
        // Removing from both maps means an entitlement request queued before setup is dropped as
        // well, and replies still in flight for this listener are discarded by the membership
        // checks.
        this.listeners.remove(listener);
        this.pendingListeners.remove(listener);
        logDebug("MSGpBillingService.UnregisterListener: " + listener.toString() + ". Now have " + this.listeners.size());
    }

    @Override
    public void updateEntitlements(BillingListener listener) {
        logDebug("MSGpBillingService.UpdateEntitlements called");

        // While the client is not ready, the request is parked per listener rather than failed.
        // Several calls from one listener before setup collapse into a single replay.
        if (!this.billingClient.isReady()) {
            // queued until billing setup finishes
            logDebug("MSGpBillingService.UpdateEntitlements: BillingClient is not ready. Queuing call to UpdateEntitlements");
            this.pendingListeners.put(listener, Boolean.FALSE);
            return;
        }

        // This is the synchronous purchase query of the billing client, so failure results below
        // reach the listener before this method returns. Only the verification step in
        // processEntitlements is asynchronous.
        Purchase.PurchasesResult purchasesResult = this.billingClient.queryPurchases(com.android.billingclient.api.BillingClient.SkuType.SUBS);
        if (purchasesResult == null) {
            logError("MSGpBillingService.UpdateEntitlements: queryPurchases returned null purchasesResult");
            listener.onEntitlementsResult(new EntitlementsResult(EntitlementsResult.SubscriptionsStatus.FAILED, "MSGpBillingService.UpdateEntitlements: queryPurchases returned null purchasesResult", "GP_QPC_NPR"), null, null);
            return;
        }

        com.android.billingclient.api.BillingResult billingResult = purchasesResult.getBillingResult();
        // Read before the result-code check. A null list here is passed on to processEntitlements,
        // which treats it as no entitlements.
        List<Purchase> purchaseList = purchasesResult.getPurchasesList();

        if (billingResult == null) {
            logError("queryPurchases: null BillingResult");
            listener.onEntitlementsResult(new EntitlementsResult(EntitlementsResult.SubscriptionsStatus.FAILED, "MSGpBillingService.UpdateEntitlements: queryPurchases null billingResult", "GP_QPC_NBR"), null, null);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        logDebug("queryPurchases: responseCode (" + ResponseCodes.describe(responseCode) + ") message (" + billingResult.getDebugMessage() + ")");

        String code = ResponseCodes.codeFor("GP_QPC_", responseCode);

        switch (responseCode) {
            // Only OK goes on to filtering and verification; every other known code ends with
            // FAILED, with no stamps and no local-verification reason.
            case com.android.billingclient.api.BillingClient.BillingResponseCode.OK:
                if (purchaseList == null) {
                    logDebug("queryPurchases: returned null purchases list");
                } else {
                    logDebug("queryPurchases: found " + purchaseList.size() + " purchases.");
                }
                this.processEntitlements(listener, purchaseList);
                break;

            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                listener.onEntitlementsResult(new EntitlementsResult(EntitlementsResult.SubscriptionsStatus.FAILED, "MSGpBillingService.UpdateEntitlements: " + ResponseCodes.describe(responseCode), code), null, null);
                break;

            // Codes not listed above are reported as UNKNOWN_RESULT so they stay distinct from the
            // known failure codes.
            default:
                listener.onEntitlementsResult(new EntitlementsResult(EntitlementsResult.SubscriptionsStatus.UNKNOWN_RESULT, "MSGpBillingService.UpdateEntitlements: " + ResponseCodes.describe(responseCode), code), null, null);
                break;
        }
    }
}
