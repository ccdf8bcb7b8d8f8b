/*
 * Immutable value passed to BillingListener.onProductInfo. toString gives the status, then the
 * code in parentheses, then the message, in one line for the logs.
 */
package app.billing;

/**
 * Outcome of a product (price) query: a status, a message for the logs and a short code to show.
 */
public class PurchasesResult {
    public enum PurchasesStatus { OK, FAILED, DEVELOPER_ERROR, UNKNOWN_RESULT }

    public final PurchasesStatus status;
    public final String message;
    public final String errorCode;

    public PurchasesResult(PurchasesStatus status, String message, String errorCode) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return status + " (" + errorCode + ") " + message;
    }
}
