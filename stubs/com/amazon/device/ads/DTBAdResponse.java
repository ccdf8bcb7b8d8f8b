// Stand-in for Amazon Publisher Services' bid answer (com.amazon.device.ads.DTBAdResponse): a test builds one
// and serves it through DTBAdRequest.serveNextLoad().
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String bidInfo;
    private final String pricePoint;

    /** Test-facing: the bid a view renders, and its price point. */
    public DTBAdResponse(String bidInfo, String pricePoint) {
        this.bidInfo = bidInfo;
        this.pricePoint = pricePoint;
    }

    String getBidInfo() {
        return bidInfo;
    }

    String getPricePoint() {
        return pricePoint;
    }
}
