/*
 * Checks a purchase locally. The Base64 public key is decoded into an X.509 RSA key, and the
 * signed JSON is verified against the Base64-decoded signature. Every path that cannot complete
 * the check returns false rather than throwing, so callers receive true only for a signature that
 * verifies.
 */
package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Local check of a Play purchase: the purchase JSON must carry a SHA1withRSA signature made with
 * the key of the app's Play licence. Without a key, or on any error, the purchase is refused.
 */
public class SignatureVerifier
{
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
        {
            Log.e("Minian.GpVerif", "SignatureVerifier: missing key, data or signature");
            return false;
        }
        try
        {
            // Malformed Base64, or a key that is not X.509 RSA, throws an exception that the catch
            // below turns into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            // A signature that decodes but does not match the data returns false without any
            // exception.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            Log.e("Minian.GpVerif", "SignatureVerifier: " + e);
            return false;
        }
    }
}
