/*
 * Immutable value passed to BillingListener.onPurchaseResult. toString joins the status, the code
 * in parentheses and the message, so OK with code 0 and message done gives "OK (0) done".
 */
package app.billing;

/**
 * Outcome of a purchase flow: a status, a message for the logs and a short code to show.
 */
public class PurchaseResult {
    public enum PurchaseStatus { OK, FAILED, DEVELOPER_ERROR, UNKNOWN_SKU, PURCHASE_NOT_COMPLETED, ITEM_ALREADY_OWNED, UNKNOWN_RESULT }

    public final PurchaseStatus status;
    public final String message;
    public final String errorCode;

    public PurchaseResult(PurchaseStatus status, String message, String errorCode) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return status + " (" + errorCode + ") " + message;
    }
}
