// Stand-in for the AWS Android SDK (aws-android-sdk-core): com.amazonaws.auth.AWSCredentialsProvider.
package com.amazonaws.auth;

/**
 * The credentials a client signs its calls with; the local server asks for none.
 */
public interface AWSCredentialsProvider {
}
