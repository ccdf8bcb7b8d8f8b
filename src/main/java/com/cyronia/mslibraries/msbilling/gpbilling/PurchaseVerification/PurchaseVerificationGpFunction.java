/*
 * Declares the remote verification function and its alias, which the Lambda invoker factory turns
 * into a callable proxy.
 */
package com.cyronia.mslibraries.msbilling.gpbilling.PurchaseVerification;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

public interface PurchaseVerificationGpFunction
{
    @LambdaFunction(
            functionName = "PurchaseVerificationGp",
            qualifier = "v1_Prod"
    )
    PurchaseVerificationGpResponseClass verify(PurchaseVerificationGpRequestClass purchaseVerificationGpRequest);
}
