// Stand-in for Amazon Publisher Services' bid helpers (com.amazon.device.ads.SDKUtilities).
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse response) {
        return response.getBidInfo();
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.getPricePoint();
    }
}
