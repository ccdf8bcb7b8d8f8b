package chartv1;

import android.content.Context;

import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import app.loaders.CancelPolicies;
import app.loaders.ChartRenderCallback;
import finance.chart.YahooChartFetcher;

/**
 * Charts source 1. It draws the same chart data as the default source, so the requests go
 * through YahooChartFetcher.
 */
public class ChartRendererV1 implements CancelPolicies {
    private final YahooChartFetcher fetcher = new YahooChartFetcher();

    @Override
    public void fetchChart(Context context, String title, String symbol, boolean displayLocalTime, ChartId chartId,
                           ChartTimespan timespan, CancelMode cancelPolicy, Object requestTag, ChartRenderCallback callback) {
        fetcher.fetchChart(context, title, symbol, displayLocalTime, chartId, timespan, cancelPolicy, requestTag, callback);
    }
}
