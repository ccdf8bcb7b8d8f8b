// Stand-in for the AWS Android SDK (aws-android-sdk-lambda): com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException.
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

/**
 * Thrown when the function itself fails; details hold the function's error answer.
 */
public class LambdaFunctionException extends AmazonClientException {
    private final String details;

    public LambdaFunctionException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
