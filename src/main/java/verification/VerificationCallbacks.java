package verification;

/**
 * Supplies what the local purchase check needs when the verification server cannot be reached.
 */
public interface VerificationCallbacks {
    /**
     * The app's Base64 Play licence key (X.509 RSA public key).
     */
    String getPublicKey();
}
