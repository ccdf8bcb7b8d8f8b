// Stand-in for the AWS Android SDK (aws-android-sdk-core): com.amazonaws.regions.Regions.
package com.amazonaws.regions;

/**
 * AWS regions by name.
 */
public enum Regions {
    US_EAST_1("us-east-1"),
    US_EAST_2("us-east-2"),
    US_WEST_1("us-west-1"),
    US_WEST_2("us-west-2"),
    EU_WEST_1("eu-west-1"),
    EU_CENTRAL_1("eu-central-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
