package com.cyronia.quickstocks;

import android.app.Activity;
import android.graphics.Bitmap;

import app.loaders.ChartSource;
import app.loaders.ChartRenderCallback;
import chartv1.ChartRendererV1;
import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import finance.chart.YahooChartFetcher;

import java.lang.ref.WeakReference;

public class ChartLoader {

    /**
     * Renders one chart of a stock into charts at chartId's index. The stock must still be
     * reachable when called. The per-chart lock is held around the load call and also handed to
     * the loader.
     */
    public static void loadChart(final Activity activity, final StockListAdapter adapter, final WeakReference<Stock> stockRef, final ChartId chartId, final ChartTimespan timespan, ChartSource.CancelMode cancelMode)
    {
        Stock stock = stockRef.get();
        synchronized (stock.locks[chartId.getValue()])
        {
            // charts source 1 uses the V1 renderer, any other value the fetcher
            (((QuickStocksApp)activity.getApplication()).getChartsSource() == 1 ? new ChartRendererV1() : new YahooChartFetcher())
                    .fetchChart(activity.getApplicationContext(), stock.getType(), stock.getCode(), stock.isCurrency, chartId, timespan, cancelMode, stock.locks[chartId.getValue()], new ChartRenderCallback() {
              @Override
              public void onChartRendered(Bitmap result) {

                  // The stock is read again through the weak reference, so a stock collected
                  // meanwhile is skipped.
                  if ( stockRef != null) {
                      Stock liveStock = stockRef.get();
                      if (liveStock != null && liveStock.isExpanded) {
                          liveStock.charts[chartId.getValue()] = result;

                          // Only full charts record their timespan; spark charts leave timeframe
                          // unchanged.
                          if (!chartId.isSparkChart())
                              liveStock.timeframe = timespan;

                          adapter.notifyDataSetChanged();
                      }
                  }
              }

              @Override
              public void onChartFailed() {}
          });
        }
    }
}
