// Stand-in for Amazon Publisher Services' bid request (com.amazon.device.ads.DTBAdRequest): no bid server is
// reached. A load answers "no fill" on the main thread, unless a test's serveNextLoad() hands it a bid;
// with auto refresh set, it bids again every so many seconds until paused or stopped.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private static DTBAdResponse nextResponse;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DTBAdSize[] sizes;
    private int autoRefreshSeconds;
    private boolean refreshPaused;
    /** A refresh bid is waiting for its interval, or for resumeAutoRefresh(). */
    private boolean refreshOwed;
    private DTBAdCallback callback;
    private final Runnable bid = new Runnable() {
        @Override
        public void run() {
            refreshOwed = false;
            if (callback == null) return;
            DTBAdResponse response = nextResponse;
            nextResponse = null;
            if (sizes == null || sizes.length == 0) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad size was set."));
            } else if (response == null) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid was returned."));
            } else {
                callback.onSuccess(response);
            }
            refreshOwed = callback != null && autoRefreshSeconds > 0;
            if (refreshOwed && !refreshPaused) handler.postDelayed(this, autoRefreshSeconds * 1000L);
        }
    };

    /** Test-facing: the next bid of any request answers with this response. */
    public static void serveNextLoad(DTBAdResponse response) {
        nextResponse = response;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void setAutoRefresh(int seconds) {
        autoRefreshSeconds = seconds;
    }

    public void loadAd(DTBAdCallback callback) {
        this.callback = callback;
        handler.removeCallbacks(bid);
        handler.post(bid);
    }

    /** Holds back the next refresh bid; a first bid already asked for still runs. */
    public void pauseAutoRefresh() {
        refreshPaused = true;
        if (refreshOwed) handler.removeCallbacks(bid);
    }

    /** A held-back refresh bid comes a full interval later. */
    public void resumeAutoRefresh() {
        refreshPaused = false;
        if (refreshOwed) {
            handler.removeCallbacks(bid);
            handler.postDelayed(bid, autoRefreshSeconds * 1000L);
        }
    }

    public void stop() {
        callback = null;
        refreshOwed = false;
        handler.removeCallbacks(bid);
    }
}
