/*
 * Stores the subscription flag in the cached subscription singleton and mirrors it as the UserType
 * analytics property, SubscribedUser or FreeUser.
 */
package app.util2;

import app.analytics.AnalyticsLogger;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;

public class SubscriptionState {

    public static void setSubscribed(boolean subscribed) {
        MSCachedSubscription.getInstance().setSubscribed(subscribed);
        AnalyticsLogger.setUserProperty("UserType", subscribed ? "SubscribedUser" : "FreeUser");
    }
}
