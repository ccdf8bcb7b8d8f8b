/*
 * ChartSource implementation that forwards every request unchanged to a single YahooChartFetcher
 * owned by this instance.
 */
package chartv1;

import android.content.Context;

import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import app.loaders.ChartSource;
import app.loaders.ChartRenderCallback;
import finance.chart.YahooChartFetcher;

/**
 * Charts source 1. It draws the same chart data as the default source, so the requests go
 * through YahooChartFetcher.
 */
public class ChartRendererV1 implements ChartSource {
    /**
     * There is one fetcher per renderer, shared by all of that renderer's requests.
     */
    private final YahooChartFetcher fetcher = new YahooChartFetcher();

    @Override
    public void fetchChart(Context context, String exchange, String symbol, boolean isCurrency, ChartId chartId,
                           ChartTimespan timespan, CancelMode cancelPolicy, Object requestTag, ChartRenderCallback callback) {
        // All nine arguments pass through in the same order, including the cancel mode, the tag
        // and the callback.
        fetcher.fetchChart(context, exchange, symbol, isCurrency, chartId, timespan, cancelPolicy, requestTag, callback);
    }
}
