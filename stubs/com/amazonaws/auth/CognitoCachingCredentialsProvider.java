// Stand-in for the AWS Android SDK (aws-android-sdk-core): com.amazonaws.auth.CognitoCachingCredentialsProvider.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Credentials from a Cognito identity pool. There is no Cognito here: the pool and region are only
 * kept, as the local Lambda server takes unsigned calls.
 */
public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    /**
     * Ignores context and, unlike the SDK, never fetches Cognito credentials.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
