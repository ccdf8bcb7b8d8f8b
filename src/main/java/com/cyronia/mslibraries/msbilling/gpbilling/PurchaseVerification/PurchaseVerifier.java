/*
 * Verifies store purchases by sending them in one batch to a remote Lambda function and reporting
 * the results as a list of Booleans through a callback. verifyPurchases turns each purchase into
 * an input, adds app details from the MSBillingService instance and hands the network call to one
 * background thread. verifyWithLambda makes the call, and if it throws while VerificationCallbacks
 * were supplied, it checks each signature locally against the public key they provide. The local
 * fallback yields one entry per purchase, in input order.
 */
package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.android.billingclient.api.Purchase;
import com.cyronia.mslibraries.msbilling.core.MSBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import verification.VerificationCallbacks;

public class PurchaseVerifier
{
    /**
     * The core size is 0 and the queue has no bound, so at most one "MSBillingGp" thread exists.
     * Requests run one at a time in submission order, and the thread exits after one idle second.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
    {
        public Thread newThread(Runnable runnable)
        {
            Thread newThread = Executors.defaultThreadFactory().newThread(runnable);
            newThread.setName("MSBillingGp");
            return newThread;
        }
    });

    // verify purchases using lambda
    public static void verifyPurchases(final List<Purchase> purchases, final VerificationCallbacks verificationCallbacks, final VerificationCallback verificationCallback)
    {
        // An empty list sends nothing and calls back at once on the caller's thread with an empty
        // list and no error. Every other result arrives on the executor thread.
        if (purchases.size() < 1)
        {
            verificationCallback.onResult(new ArrayList<>(), null);
            return;
        }

        List<PurchaseVerificationGpInput> purchaseVerificationGpInputs = new ArrayList<>();
        for (Purchase purchase : purchases)
        {
            // Only the first SKU of each purchase is sent, so a purchase covering several SKUs is
            // reported under the first one.
            purchaseVerificationGpInputs.add(new PurchaseVerificationGpInput(purchase.getOriginalJson(), purchase.getSignature(), purchase.getSkus().get(0), purchase.getPurchaseToken()));
        }

        // Create an instance of CognitoCachingCredentialsProvider
        CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(MSBillingService.getInstance().getApplication().getApplicationContext(), "us-east-1:00000000-0000-0000-0000-000000000000", Regions.US_EAST_1);

        // Create a LambdaInvokerFactory, to be used to instantiate the Lambda proxy.
        final LambdaInvokerFactory factory = LambdaInvokerFactory.builder().context(MSBillingService.getInstance().getApplication().getApplicationContext()).region(Regions.US_EAST_1).credentialsProvider(cognitoProvider).build();

        // api proxy
        final PurchaseVerificationApi purchaseVerificationApi = factory.build(PurchaseVerificationApi.class);

        // proxy for the verify() function
        final PurchaseVerificationGpFunction purchaseVerificationGpFunction = factory.build(PurchaseVerificationGpFunction.class);

        // create request class
        final PurchaseVerificationGpRequestClass purchaseVerificationGpRequest = new PurchaseVerificationGpRequestClass(MSBillingService.getInstance().getAppName(), MSBillingService.getInstance().getAppVersionName(), MSBillingService.getInstance().getAppVersionCode(), MSBillingService.getInstance().getApplication().getPackageName(), MSBillingService.getInstance().getInstallerPackageName(), purchaseVerificationGpInputs);

        // verify async
        executor.execute(() -> verifyWithLambda(purchaseVerificationApi, purchaseVerificationGpRequest, purchaseVerificationGpFunction, verificationCallbacks, purchaseVerificationGpInputs, verificationCallback));
    }

    // fallback to local verify if there's one in VerificationCallbacks
    private static List<Boolean> verifyLocally(List<PurchaseVerificationGpInput> purchaseVerificationGpInputs, VerificationCallbacks verificationCallbacks)
    {
        // Every purchase is checked against the same key, each independently, so one bad signature
        // yields false only at its own index.
        String key = verificationCallbacks.getPublicKey();
        int purchaseCount = purchaseVerificationGpInputs.size();
        List<Boolean> verified = new ArrayList<>(purchaseCount);
        for (int i = 0; i < purchaseCount; i++)
        {
            verified.add(SignatureVerifier.verifyPurchase(key, purchaseVerificationGpInputs.get(i).purchaseData, purchaseVerificationGpInputs.get(i).purchaseSignature));
        }
        return verified;
    }

    // verify purchases
    // Lambda invocation should be done within a background thread.
    private static void verifyWithLambda(PurchaseVerificationApi purchaseVerificationApi, PurchaseVerificationGpRequestClass purchaseVerificationGpRequest, PurchaseVerificationGpFunction purchaseVerificationGpFunction, VerificationCallbacks verificationCallbacks, List purchaseVerificationGpInputs, VerificationCallback verificationCallback)
    {
        // The Lambda function invocation results in a network call.
        List<Boolean> verified = null;
        // Stays null on success and is set only when the local fallback ran, which lets the
        // callback tell a server result from a local one.
        String errorMessage = null;
        try
        {
            // result
            final PurchaseVerificationGpResponseClass purchaseVerificationGpResponse = purchaseVerificationGpFunction.verify(purchaseVerificationGpRequest);
            // succeeded
            verified = purchaseVerificationGpResponse.getVerifiedArray();
        }
        catch (LambdaFunctionException lfe)
        {
            // log error
            Log.e("Minian.GpVerif", "Failed to invoke Lambda PurchaseVerificationGp lfe: " + lfe);
            // verify locally
            if (verificationCallbacks != null)
            {
                // The invoker raises LambdaFunctionException when the function itself reports an
                // error. Other failures, such as network or credential errors, reach the next
                // catch and are handled the same way.
                verified = verifyLocally(purchaseVerificationGpInputs, verificationCallbacks);
                errorMessage = "Failed to invoke Lambda PurchaseVerificationGp lfe: " + lfe;
            }
        }
        catch (Exception e)
        {
            // log error
            Log.e("Minian.GpVerif", "Failed to invoke Lambda PurchaseVerificationGp e: " + e);
            // verify locally
            if (verificationCallbacks != null)
            {
                verified = verifyLocally(purchaseVerificationGpInputs, verificationCallbacks);
                errorMessage = "Failed to invoke Lambda PurchaseVerificationGp e: " + e;
            }
        }
        // When the remote call failed and no VerificationCallbacks were given, both arguments are
        // null, and the callback must handle that case.
        verificationCallback.onResult(verified, errorMessage);
    }

    /**
     * Receives the per-purchase results and an error message that is non-null only when the remote
     * call failed and the local check was used.
     */
    public interface VerificationCallback
    {
        void onResult(List<Boolean> verified, String errorMessage);
    }
}
