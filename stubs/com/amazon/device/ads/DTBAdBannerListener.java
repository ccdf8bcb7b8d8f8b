// Stand-in for Amazon Publisher Services' banner events (com.amazon.device.ads.DTBAdBannerListener).
package com.amazon.device.ads;

public interface DTBAdBannerListener extends DTBAdListener {
}
