/*
 * Turns Play Billing response codes into text for logs and user-facing error codes. describe gives
 * the constant's name, and codeFor joins a call prefix to the raw number.
 */
package codes;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * Names and short codes for Play Billing response codes.
 */
public class ResponseCodes {
    /**
     * The constant's name, e.g. "BILLING_UNAVAILABLE".
     */
    public static String describe(int responseCode) {
        switch (responseCode) {
            case BillingResponseCode.SERVICE_TIMEOUT: return "SERVICE_TIMEOUT";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED: return "FEATURE_NOT_SUPPORTED";
            case BillingResponseCode.SERVICE_DISCONNECTED: return "SERVICE_DISCONNECTED";
            case BillingResponseCode.OK: return "OK";
            case BillingResponseCode.USER_CANCELED: return "USER_CANCELED";
            case BillingResponseCode.SERVICE_UNAVAILABLE: return "SERVICE_UNAVAILABLE";
            case BillingResponseCode.BILLING_UNAVAILABLE: return "BILLING_UNAVAILABLE";
            case BillingResponseCode.ITEM_UNAVAILABLE: return "ITEM_UNAVAILABLE";
            case BillingResponseCode.DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case BillingResponseCode.ERROR: return "ERROR";
            case BillingResponseCode.ITEM_ALREADY_OWNED: return "ITEM_ALREADY_OWNED";
            case BillingResponseCode.ITEM_NOT_OWNED: return "ITEM_NOT_OWNED";
            // Codes outside the listed constants still get a distinct name; for example, 99
            // becomes "UNKNOWN_99".
            default: return "UNKNOWN_" + responseCode;
        }
    }

    /**
     * The code shown to the user: the call's prefix and the response code, e.g. "GP_QPC_3".
     */
    public static String codeFor(String prefix, int responseCode) {
        // Plain concatenation, so the prefix must carry its own separator. Negative codes keep
        // their sign: SERVICE_DISCONNECTED, which is -1, yields the prefix followed by "-1".
        return prefix + responseCode;
    }
}
