// Stand-in for the AWS Android SDK (aws-android-sdk-core): com.amazonaws.regions.Regions.
package com.amazonaws.regions;

/**
 * AWS regions by name.
 */
public enum Regions {
    /**
     * Unlike the SDK, only one region.
     */
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
