// Stand-in for the AWS Android SDK (aws-android-sdk-core): com.amazonaws.AmazonClientException.
package com.amazonaws;

/**
 * Thrown when a service call can't be made or its answer can't be read.
 */
public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
