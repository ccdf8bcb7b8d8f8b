/*
 * Keeps the single subscription SKU set and uses it in two places. init passes it to
 * MSGpBillingService when billing starts, and findSubscription matches entitlement labels against
 * it. Because both read the same constant, changing the SKU affects billing and the entitlement
 * lookup together.
 */
package app.subscription;

import android.app.Application;

import com.cyronia.mslibraries.msbilling.gpbilling.MSGpBillingService;

import java.util.Collections;
import java.util.Set;

import app.model.FlaggedStamp;

/**
 * The app's subscription products and the start of Google Play billing for them.
 */
public class SubscriptionUtils {
    /**
     * The one subscription sold: one month.
     */
    private static final Set<String> SUBSCRIPTION_SKUS = Collections.singleton("production.subscription.1month.0199");

    /**
     * Starts billing for the subscription SKUs. No VerificationCallbacks are given, as the app holds
     * no licence key: purchases count only once the verification server accepts them.
     */
    public static void init(Application application, boolean allowLocalVerification) {
        MSGpBillingService.init(application, allowLocalVerification, getSubscriptionSkus(), null);
    }

    public static Set<String> getSubscriptionSkus() {
        return SUBSCRIPTION_SKUS;
    }

    /**
     * The verified entitlement for one of the subscription SKUs, or null when there is none.
     */
    public static FlaggedStamp findSubscription(Set<FlaggedStamp> entitlements) {
        // A null set is treated as having no subscription rather than causing a throw.
        if (entitlements == null) {
            return null;
        }
        for (FlaggedStamp stamp : entitlements) {
            // The first stamp whose label is in the SKU set is returned. If several match, which
            // one is returned depends on the set's iteration order.
            if (SUBSCRIPTION_SKUS.contains(stamp.label)) {
                return stamp;
            }
        }
        return null;
    }
}
