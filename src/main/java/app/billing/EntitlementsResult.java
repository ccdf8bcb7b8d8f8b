/*
 * Immutable value passed to BillingListener.onEntitlementsResult. toString joins the status, the
 * code in parentheses and the message, so FAILED with code E1 and message timeout gives "FAILED
 * (E1) timeout".
 */
package app.billing;

/**
 * Outcome of an entitlement check: a status, a message for the logs and a short code to show.
 */
public class EntitlementsResult {
    public enum SubscriptionsStatus { OK, FAILED, VERIFICATION_FAILED, DEVELOPER_ERROR, UNKNOWN_RESULT }

    public final SubscriptionsStatus status;
    public final String message;
    public final String errorCode;

    public EntitlementsResult(SubscriptionsStatus status, String message, String errorCode) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return status + " (" + errorCode + ") " + message;
    }
}
