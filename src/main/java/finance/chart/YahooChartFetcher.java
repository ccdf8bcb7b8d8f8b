/*
 * Fetches a stock's price history as JSON from the Yahoo Finance v8 chart endpoint through Volley
 * and draws it off-screen into a bitmap with an MPAndroidChart LineChart. fetchChart first applies
 * the cancel policy to the VolleySingleton queue using the request tag, then builds the URL from
 * symbol and timespan, and on response hands the JSON to buildChartBitmap and the bitmap to the
 * callback. JSON and network errors are both logged and reported through onChartFailed. The
 * timespan drives the interval and range parameters, the x-axis label count and the date format.
 * The four static date formats at the end are shared by every chart's x-axis formatter, which sets
 * their time zone on each call.
 */
package finance.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyronia.quickstocks.R;

import com.android.volley.toolbox.JsonObjectRequest;

import app.analytics.AnalyticsLogger;
import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import app.loaders.ChartSource;
import app.loaders.ChartRenderCallback;
import app.quotes.VolleySingleton;
import app.util2.Assertions;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared state is the static SimpleDateFormat fields, which
 * every x-axis formatter picks from and retimes before use.
 */
public class YahooChartFetcher implements ChartSource {

    // Makes a stock chart bitmap from a Json response.
    private static Bitmap buildChartBitmap(
            final Context context,
            final JSONObject jsonData,
            final boolean isCurrency,
            final boolean isSparkChart,
            final ChartTimespan timespan)
            throws JSONException {
        // Starting at Long.MAX_VALUE and 0 lets the first trading period or timestamp replace
        // them; with neither present they keep these starting values.
        Long minTime = Long.MAX_VALUE;
        Long maxTime = 0L;
        ArrayList<Entry> allEntries = new ArrayList<Entry>();
        JSONObject chart = jsonData.getJSONObject("chart");
        // Only the first result is read; a missing key or empty array throws JSONException, which
        // fetchChart turns into onChartFailed.
        JSONObject result = chart.getJSONArray("result").getJSONObject(0);
        JSONObject meta = result.getJSONObject("meta");
        final String timeZoneName = meta.getString("exchangeTimezoneName");

        // tradingPeriods is an array of arrays: the start comes from the first period of the first
        // entry and the end from the first period of the last entry. isNull is also true when the
        // key is absent.
        if (!meta.isNull("tradingPeriods")) {
            JSONArray tradePeriods = meta.getJSONArray("tradingPeriods");
            JSONArray firstInstance = tradePeriods.getJSONArray(0);
            JSONObject firstPeriod = firstInstance.getJSONObject(0);
            minTime = firstPeriod.getLong("start");

            JSONArray lastInstance = tradePeriods.getJSONArray(tradePeriods.length() - 1);
            JSONObject lastPeriod = lastInstance.getJSONObject(0);
            maxTime = lastPeriod.getLong("end");
        }

        JSONArray timeEntries = result.getJSONArray("timestamp");
        JSONObject indicators = result.getJSONObject("indicators");
        JSONArray quoteEntries = indicators.getJSONArray("quote");
        JSONObject quoteObject = quoteEntries.getJSONObject(0);
        JSONArray dataCloseEntries = quoteObject.getJSONArray("close");

        Assertions.assertTrueWithMessage(
                "Timestamps " + timeEntries.length() + ", Closes " + dataCloseEntries.length(),
                timeEntries.length() == dataCloseEntries.length());

        // getDouble throws on a JSON null close, so that point is skipped before its timestamp is
        // read and it neither adds an entry nor widens minTime or maxTime.
        for (int index = 0; index < timeEntries.length(); ++index) {
            Float yEntry = null;
            try {
                yEntry = new Double(dataCloseEntries.getDouble(index)).floatValue();
            } catch (JSONException ex) {
                // Skip entries without a close value.
                continue;
            }

            Long time = timeEntries.getLong(index);
            Entry chartEntry = new Entry(time.floatValue(), yEntry);
            allEntries.add(chartEntry);

            // Timestamps can still widen the trading-period bounds, so the range always covers
            // both.
            minTime = Math.min(time, minTime);
            maxTime = Math.max(time, maxTime);
        }

        LineDataSet mainSet = new LineDataSet(allEntries, null);
        LineDataSet referenceLine = null;

        // For one-day charts a flat two-point line at the previous close spans the whole x range;
        // a missing chartPreviousClose throws JSONException.
        if (timespan == ChartTimespan.CTS_1Day) {
            Float lastCloseReading = null;
            lastCloseReading = new Double(meta.getDouble("chartPreviousClose")).floatValue();
            ArrayList<Entry> previousClose = new ArrayList<Entry>();
            previousClose.add(new Entry(minTime.floatValue(), lastCloseReading));
            previousClose.add(new Entry(maxTime.floatValue(), lastCloseReading));

            referenceLine = new LineDataSet(previousClose, null);
        }

        int width4k = 0;
        int height4k = 0;

        // The cast binds before the multiply, so a spark dimension of 37.5 px becomes 37 and then
        // 148 px; full charts use their container size unscaled.
        if (isSparkChart) {
            width4k = (int) context.getResources().getDimension(R.dimen.spark_chart_width) * 4;
            height4k = (int) context.getResources().getDimension(R.dimen.spark_chart_height) * 4;
        } else {
            width4k = (int) context.getResources().getDimension(R.dimen.full_chart_container_width);
            height4k =
                    (int) context.getResources().getDimension(R.dimen.full_chart_container_height);
        }

        ArrayList<ILineDataSet> allSets = new ArrayList<>();

        // referenceLine is non-null only here, under the same condition that created it. With
        // width4k 400 the dashes are 40 px long with 4 px gaps; it is added before mainSet so it
        // comes first in the list.
        if (timespan == ChartTimespan.CTS_1Day) {
            referenceLine.setColor(0x99388E3C);
            referenceLine.setLineWidth(isSparkChart ? 4.5f : 1.75f);
            referenceLine.enableDashedLine(width4k / 10.0f, width4k / 100.0f, 0.0f);
            referenceLine.setDrawCircles(false);
            referenceLine.setDrawValues(false);
            allSets.add(referenceLine);
        }

        mainSet.setColor(0xFF037BFC);
        mainSet.setLineWidth(isSparkChart ? 6.0f : 2.0f);
        mainSet.setDrawCircles(false);
        mainSet.setDrawValues(false);
        allSets.add(mainSet);

        LineData allData = new LineData(allSets);

        // The chart is never attached to a window; measure, layout and draw below render it by
        // hand.
        final LineChart lineChart = new LineChart(context);
        lineChart.setData(allData);
        lineChart.setBackgroundColor(0xffffffff);
        lineChart.setDrawBorders(!isSparkChart);
        lineChart.setBorderColor(0x40000000);
        lineChart.setBorderWidth(1.0f);

        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        // Hide the left side axis.
        lineChart.getAxisLeft().setEnabled(false);

        // Show the right side labels only for the full chart.
        lineChart.getAxisRight().setEnabled(!isSparkChart);
        {

            // Modify only the right side axis labels.
            lineChart.getAxisRight().setLabelCount(4, true);

            // Read after setData, so the minimum reflects the data plus the axis padding. For
            // closes between 0.1 and 0.5 the padded minimum can fall below zero, and the check
            // pins it to 0.
            float minZeroAxisRight = lineChart.getAxisRight().getAxisMinimum();
            float minZeroYVal = lineChart.getYMin();
            if (minZeroAxisRight < 0.0f && minZeroYVal >= 0.0f) {
                // If the axis starts below zero while all values are non-negative,
                // start the axis at zero.
                lineChart.getAxisRight().setAxisMinimum(0.0f);
            }

            // The range is taken once, from the data set above, when the formatter is built. A
            // range above 9, e.g. 100 to 112.5, gives whole-number labels like "106". Otherwise
            // labels get four decimals when isCurrency is set and two when not.
            final float yRange = lineChart.getYMax() - lineChart.getYMin();

            lineChart
                    .getAxisRight()
                    .setValueFormatter(
                            new ValueFormatter() {
                                // DecimalFormat rounds half-even and uses the default locale's
                                // symbols, so 106.5 becomes "106" and the separator may be a
                                // comma; the trailing 0 keeps a leading digit, as in "0.50".
                                private final DecimalFormat wholeFormat =
                                        new DecimalFormat("###########0");
                                private final DecimalFormat twoDecimalFormat =
                                        new DecimalFormat("###########0.00");
                                private final DecimalFormat fourDecimalFormat =
                                        new DecimalFormat("###########0.0000");

                                @Override
                                public String getAxisLabel(float value, AxisBase unused) {
                                    if (yRange > 9.0f) {
                                        // need whole numbers.
                                        return wholeFormat.format(value);
                                    }

                                    if (isCurrency) {
                                        return fourDecimalFormat.format(value);
                                    }

                                    return twoDecimalFormat.format(value);
                                }
                            });
        }

        // The X range is exactly minTime to maxTime, including any trading-period bounds.
        lineChart.getXAxis().setAxisMinimum(minTime.floatValue());
        lineChart.getXAxis().setAxisMaximum(maxTime.floatValue());
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setEnabled(!isSparkChart);
        // Passing true forces evenly spaced labels across the exact min-to-max range instead of
        // rounded steps.
        lineChart.getXAxis().setLabelCount(getLabelCount(timespan), true);
        lineChart
                .getXAxis()
                .setValueFormatter(
                        new ValueFormatter() {
                            @Override
                            public String getFormattedValue(float value) {
                                // The cast applies before the multiply, so the float seconds are
                                // truncated to whole seconds and then turned into milliseconds.
                                long dateLong = (long) value * 1000;

                                // 1Day shows clock time, 5Day and 1Month the day of the month,
                                // 1Year the month name, and 5Year and Maximum the year.
                                final SimpleDateFormat format =
                                        timespan == ChartTimespan.CTS_1Day
                                                ? timeFormat
                                                : timespan == ChartTimespan.CTS_5Day
                                                                        || timespan
                                                                                == ChartTimespan.CTS_1Month
                                                                ? dayFormat
                                                                : timespan
                                                                                == ChartTimespan
                                                                                        .CTS_1Year
                                                                        ? monthFormat
                                                                        : yearFormat;

                                // Because the formats are static and shared, the time zone must be
                                // set on every call; currency charts use the device zone, others
                                // the exchange zone from meta.
                                if (isCurrency) {
                                    format.setTimeZone(TimeZone.getDefault());
                                } else {
                                    format.setTimeZone(TimeZone.getTimeZone(timeZoneName));
                                }

                                return format.format(new Date(dateLong));
                            }
                        });

        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.invalidate();

        // EXACTLY fixes the pixel size regardless of layout params, and layout sets getWidth and
        // getHeight; without it both are 0 and createBitmap throws IllegalArgumentException.
        lineChart.measure(
                View.MeasureSpec.makeMeasureSpec(width4k, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height4k, View.MeasureSpec.EXACTLY));

        lineChart.layout(0, 0, lineChart.getMeasuredWidth(), lineChart.getMeasuredHeight());

        // ARGB_8888 takes four bytes per pixel, so a 400 by 120 bitmap is 192,000 bytes.
        Bitmap chartBitmap =
                Bitmap.createBitmap(lineChart.getWidth(), lineChart.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapSurface = new Canvas(chartBitmap);
        lineChart.draw(bitmapSurface);

        return chartBitmap;
    }

    /**
     * For symbol "ABC=X" and CTS_5Day this gives
     * .../chart/ABC%3DX?interval=1m&indicators=quote&corsDomain=finance.yahoo.com&range=5d.
     */
    private static final String buildChartUrl(final String symbol, final ChartTimespan cts) {
        final StringBuilder result = new StringBuilder();
        String encodedSymbol = symbol;

        try {
            encodedSymbol = URLEncoder.encode(symbol, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // On an encoding failure the raw symbol is used.
        }

        result.append("https://query1.finance.yahoo.com/v8/finance/chart/")
                .append(encodedSymbol)
                .append("?interval=")
                .append(getIntervalParam(cts))
                .append("&indicators=quote&corsDomain=finance.yahoo.com&range=")
                .append(getRangeParam(cts));

        return result.toString();
    }

    /**
     * Control falls past the switch only for a constant not listed here; that path asserts and
     * returns "1d".
     */
    private static final String getIntervalParam(ChartTimespan timespan) {
        switch (timespan) {
            case CTS_1Day:
            case CTS_5Day:
                return "1m";

            case CTS_1Month:
            case CTS_1Year:
            case CTS_5Year:
                return "1d";

            case CTS_Maximum:
                return "1mo";
        }

        Assertions.assertTrue(false);
        return "1d";
    }

    /**
     * Unlike the other two mappings, an unlisted timespan here falls back to 7 with no assertion.
     */
    private static final int getLabelCount(ChartTimespan timespan) {
        switch (timespan) {
            case CTS_1Day:
                return 6;
            case CTS_1Month:
            case CTS_1Year:
            case CTS_Maximum:
                return 7;
            case CTS_5Day:
            case CTS_5Year:
                return 5;
        }

        return 7;
    }

    /**
     * Pairs with getIntervalParam: CTS_Maximum, for example, asks for monthly points over the full
     * history.
     */
    private static final String getRangeParam(ChartTimespan timespan) {
        switch (timespan) {
            case CTS_1Day:
                return "1d";
            case CTS_5Day:
                return "5d";
            case CTS_1Month:
                return "1mo";
            case CTS_1Year:
                return "1y";
            case CTS_5Year:
                return "5y";
            case CTS_Maximum:
                return "max";
        }

        Assertions.assertTrue(false);
        return "1d";
    }

    /**
     * True while the queue holds a request with this tag that is not cancelled. Volley has no such
     * query, so cancelAll is given a filter that only looks and cancels nothing.
     */
    private static boolean hasQueuedRequest(RequestQueue queue, final Object tag) {
        // A one-element array lets the anonymous filter change a value that the method then reads.
        // Tags are compared by identity, so an equal but distinct tag object does not match.
        final boolean[] found = {false};
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                found[0] |= request.getTag() == tag && !request.isCanceled();
                return false;
            }
        });
        return found[0];
    }

    /**
     * Returns at once; the result arrives later through the callback, or never when the request is
     * skipped below or cancelled, since Volley does not deliver cancelled requests.
     */
    @Override
    public void fetchChart(
            final Context context,
            final String exchange,
            final String symbol,
            final boolean isCurrency,
            final ChartId chartId,
            final ChartTimespan timespan,
            final CancelMode cancelPolicy,
            final Object requestTag,
            final ChartRenderCallback callback) {
        RequestQueue volleyRequestQueue =
                VolleySingleton.getInstance(context).getRequestQueue();

        switch (cancelPolicy) {
            case QB_SimplyQueue:
                // Just queue it - there are no policies regarding pre-existing
                // requests.
                break;

            // When skipped, this call never invokes the callback; the already-queued request is
            // expected to deliver instead.
            case QB_DontQueueIfAlreadyExists:
                if (hasQueuedRequest(volleyRequestQueue, requestTag)) {
                    // Already queued - bail out.
                    return;
                }
                break;

            case QB_CancelOutstanding:
                // Volley matches tags by identity here and rejects a null tag with
                // IllegalArgumentException.
                volleyRequestQueue.cancelAll(requestTag);
                break;

            // After the assertion the request is still queued as in QB_SimplyQueue.
            default:
                Assertions.failWithMessage("Unknown QueueBehavior " + cancelPolicy);
                break;
        }

        final String url = buildChartUrl(symbol, timespan);
        Request<JSONObject> jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Rendering runs inside the response listener; only JSONException
                                // is caught and turned into onChartFailed.
                                try {
                                    Bitmap theChart =
                                            buildChartBitmap(
                                                    context, response, isCurrency,
                                                    chartId.isSparkChart(), timespan);

                                    callback.onChartRendered(theChart);
                                } catch (JSONException ex) {
                                    // A malformed response is logged and reported as failed.
                                    AnalyticsLogger.logChartLoaderJsonError(context, url, ex);
                                    callback.onChartFailed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                AnalyticsLogger.logChartLoaderError(context, url, error);
                                callback.onChartFailed();
                            }
                        });

        // With caching off, every fetch goes to the network and the response is not stored.
        jsonObjectRequest.setShouldCache(false);
        // This tag is what hasQueuedRequest and cancelAll match against on later calls.
        jsonObjectRequest.setTag(requestTag);

        volleyRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Locale.US keeps month names and digits fixed; "h:mm" is 12-hour with no AM or PM marker, so
     * 14:05 shows as "2:05".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.US);
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.US);
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat("y", Locale.US);
}
