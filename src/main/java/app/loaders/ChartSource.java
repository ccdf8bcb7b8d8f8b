/*
 * Contract for asynchronous chart loading. The caller names the instrument, the chart and its
 * timespan, and tags the request. The cancel mode decides how the request relates to queued or
 * running requests with the same tag, and the result arrives through ChartRenderCallback.
 */
package app.loaders;

import android.content.Context;

import app.exchange.ChartId;
import app.exchange.ChartTimespan;

/**
 * A chart source: renders one chart of a symbol, queued by request tag under a cancel mode.
 */
public interface ChartSource {

    enum CancelMode {
        /** Queue without looking at other requests. */
        QB_SimplyQueue,
        /** Skip the request when one with the same tag is still queued or running. */
        QB_DontQueueIfAlreadyExists,
        /** Cancel the requests with the same tag, then queue. */
        QB_CancelOutstanding
    }

    void fetchChart(Context context, String exchange, String symbol, boolean isCurrency, ChartId chartId,
                    ChartTimespan timespan, CancelMode cancelPolicy, Object requestTag, ChartRenderCallback callback);
}
