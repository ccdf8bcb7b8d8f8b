/*
 * Tests StockListFragment on its own inside the Host activity, against a LocalServer, with
 * RandomSource seeded so ad slots fall the same way on every run. saveRows writes rows to the
 * stockinfo table before launch, which builds a new Host with a country code. refresh lets the
 * first quote round run and waits for its answer. layout and holder run pending frames so laid-out
 * rows can be read, while bound and rows read the adapter directly without any layout.
 * stopAndSavedRows stops the host, runs the save service on its intent and returns what was saved,
 * so a later launch in the same test reads those rows back. Dialogs are looked up by tag in the
 * fragment's child fragment manager.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.database.StockInfoDatabaseHelper;
import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import app.util2.RandomSource;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class StockListFragmentTest {
    /** Hosts the list as StockListActivity does, with the country code of the splash screen. */
    public static class Host extends AppCompatActivity {
        /**
         * The fragment is added only when there is no saved state, so a recreated activity never
         * holds two lists. list finds the fragment again by its container id.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StockListFragment()).commitNow();
        }

        StockListFragment list() {
            return (StockListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    private LocalServer server;
    private ActivityController<Host> controller;
    private StockListFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // Seed 0 gives a native ad slot, as the ad tests note. Tests that need a banner slot
        // reseed before they launch.
        RandomSource.getRandom().setSeed(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times, idling the looper and then sleeping 10 ms each time (about 10 s
        // in all). It fails if the condition still doesn't hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Saves rows "exchange:symbol:full name" to stockinfo, in list order. */
    private static void saveRows(String... rows) {
        StockInfoDatabaseHelper helper = new StockInfoDatabaseHelper(QuickStocksApp.getInstance());
        for (String row : rows) {
            // Fields are split on colons, so no field may contain one. A leading empty field is
            // kept: ":^DJI:Dow" stores an empty exchange.
            String[] fields = row.split(":");
            ContentValues values = new ContentValues();
            values.put("exchange", fields[0]);
            values.put("symbol", fields[1]);
            values.put("fullname", fields[2]);
            // Rows are inserted in argument order, which is the list order the tests expect on
            // load.
            helper.getWritableDatabase().insert("stockinfo", null, values);
        }
        helper.close();
    }

    private void launch(String countryCode) {
        Intent intent = new Intent(QuickStocksApp.getInstance(), Host.class).putExtra("CountryCode", countryCode);
        // Each call builds a new Host and fragment and replaces the ones held in controller and
        // fragment.
        controller = Robolectric.buildActivity(Host.class, intent).setup();
        fragment = controller.get().list();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the first quote round start, 100 ms after resume, and waits until it has answered and ended. */
    private void refresh(BooleanSupplier answered) throws InterruptedException {
        // 100 ms of looper time reaches the round scheduled 100 ms after resume. The wait then
        // needs both the caller's answer check and an empty footer, which is taken as the round
        // having ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView footer = controller.get().findViewById(R.id.stocklist_footer_message);
        waitFor(() -> answered.getAsBoolean() && footer.getText().length() == 0);
    }

    private void refresh() throws InterruptedException {
        // By default a round counts as answered when the first row's price-alert button is
        // enabled. The button stays disabled until a quote arrives.
        refresh(() -> bound(0).addPriceAlertButton.isEnabled());
    }

    /** Runs the frames the list waits for, without reaching the next quote round. */
    private static void layout() {
        // 50 ms is less than the 100 ms before the first quote round, so reading rows here never
        // starts a round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private RecyclerView.ViewHolder holder(int position) {
        layout();
        // Returns null for a position that is not laid out.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private StockListAdapter.StockViewHolder row(int position) {
        return (StockListAdapter.StockViewHolder) holder(position);
    }

    /** The stock row at position, bound to a new holder without waiting for the list's layout. */
    private StockListAdapter.StockViewHolder bound(int position) {
        // View type 0 is the stock row. rows() checks the type before calling this.
        StockListAdapter.StockViewHolder h = (StockListAdapter.StockViewHolder) fragment.stockAdapter.createViewHolder(fragment.recyclerView, 0);
        fragment.stockAdapter.bindViewHolder(h, position);
        return h;
    }

    /** Each row's symbol column, or its name where that is empty (currencies), "ad" for ad rows. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        StockListAdapter adapter = fragment.stockAdapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every view type other than 0 is an ad row.
            if (adapter.getItemViewType(i) != 0) {
                rows.add("ad");
                continue;
            }
            StockListAdapter.StockViewHolder h = bound(i);
            String symbol = h.symbolView.getText().toString();
            // Currency rows leave the symbol column empty, so their name is used instead.
            rows.add(symbol.isEmpty() ? h.fullNameView.getText().toString() : symbol);
        }
        return rows;
    }

    private static Stock stockOf(StockListAdapter.StockViewHolder row) {
        // The add-price-alert button is tagged with the row's Stock, which the tests use to reach
        // its charts, ticker and prices.
        return (Stock) row.addPriceAlertButton.getTag();
    }

    private <T extends DialogFragment> T dialog(String tag) {
        // idle lets pending fragment transactions commit before the tag lookup. The cast is
        // unchecked, and the result is null when no dialog has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static void pickItem(DialogFragment dialog, int position) {
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // The item view is taken from the list's adapter, so the click handler gets a real view
        // for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows handed to the save service when the list stops; null if none was started. */
    private ArrayList<ContentValues> stopAndSavedRows() {
        controller.pause().stop();
        Intent save = shadowOf(QuickStocksApp.getInstance()).getNextStartedService();
        // No started service means the list found nothing to save.
        if (save == null)
            return null;
        // Running the service writes the rows to the database, so a later launch reads them back.
        Robolectric.buildIntentService(StockInfoSaveService.class, save).handleIntent();
        return save.getParcelableArrayListExtra("StockInfo");
    }

    @Test
    public void listLoadsFromTheDatabaseOrTheCountryDefaults() {
        launch("NotReceivedInTime");
        // Without saved rows the list takes a country's defaults. An unrecognised code gives three
        // indices and CA adds a fourth, with the ad row at position 2.
        assertEquals(Arrays.asList("Index:DJI", "Index:IXIC", "ad", "Index:GSPC"), rows());
        launch("CA");
        assertEquals(Arrays.asList("Index:DJI", "Index:IXIC", "ad", "Index:GSPC", "Index:GSPTSE"), rows());

        saveRows("NMS:MSFT:Microsoft", "NYQ:IBM:IBM");
        launch("CA");
        // Saved rows replace the defaults, and exchange codes show as their display names. With
        // two stocks, the ad row comes right after them.
        assertEquals(Arrays.asList("NASDAQ:MSFT", "NYSE:IBM", "ad"), rows());
    }

    @Test
    public void refreshFillsPriceChangeAndTimeAndColoursTheMove() throws Exception {
        saveRows("NMS:AAPL:Apple");
        launch("US");
        StockListAdapter.StockViewHolder row = row(0);
        // Before any quote arrives, the price reads 0.00 and the alert button is disabled.
        assertEquals("0.00", row.priceView.getText().toString());
        assertFalse(row.addPriceAlertButton.isEnabled());

        refresh();
        row = row(0);
        assertEquals("Apple Inc.", row.fullNameView.getText().toString());
        // The percentage matches the change over the previous close: -1.09 / (179.66 + 1.09) ≈
        // -0.60%. A fall colours the price red.
        assertEquals("179.66", row.priceView.getText().toString());
        assertEquals("-1.09", row.changeView.getText().toString());
        assertEquals("(-0.60%)", row.pctChangeView.getText().toString());
        assertFalse(row.lastTradeTimeView.getText().toString().isEmpty());
        assertEquals(Color.RED, row.priceView.getCurrentTextColor());
        assertTrue(row.addPriceAlertButton.isEnabled());
    }

    /** Expands the first row and waits for its full chart and three spark charts. */
    private Stock expand() throws InterruptedException {
        // Tapping the row's content view expands it, and the four chart slots (the full chart and
        // three spark charts) fill in afterwards.
        row(0).itemView.findViewById(R.id.swipe_contentview).performClick();
        Stock stock = stockOf(row(0));
        waitFor(() -> stock.charts[0] != null && stock.charts[1] != null && stock.charts[2] != null && stock.charts[3] != null);
        return stock;
    }

    @Test
    public void expandingARowLoadsTheChartsAndTheHeadlineTicker() throws Exception {
        saveRows("NMS:AAPL:Apple Inc.");
        launch("US");
        Stock stock = expand();

        StockListAdapter.StockViewHolder row = row(0);
        assertEquals(View.VISIBLE, row.chartsLayout.getVisibility());
        Bitmap fullChart = ((BitmapDrawable) row.fullChartButton.getDrawable()).getBitmap();
        assertEquals(stock.charts[ChartId.CID_FULLCHART.getValue()], fullChart);
        // The full chart is 320 pixels wide and the spark charts are 240.
        assertEquals(320, fullChart.getWidth());
        assertEquals(240, stock.charts[ChartId.CID_SPARKCHART_1M.getValue()].getWidth());
        // The day's closes and the previous close are drawn, each as a line.
        assertEquals(3, shadowOf(fullChart).getDescription().split("Path \\[").length);
        assertTrue(shadowOf(stock.charts[ChartId.CID_SPARKCHART_1Y.getValue()]).getDescription().contains("LINE_TO"));

        // The headline ticker fills in after the charts and sits as the first child of the row's
        // ticker layout.
        waitFor(() -> stock.tickerView.getText().length() > 0);
        assertTrue(stock.tickerView.getText().toString().startsWith("Apple unveils new MacBook Air - The Verge"));
        assertEquals(stock.tickerView, row(0).newsTickerLayout.getChildAt(0));
    }

    @Test
    public void sortFilterDragAndDeleteChangeTheList() throws Exception {
        saveRows("NMS:MSFT:Microsoft", "NMS:AAPL:Apple", "NYQ:IBM:IBM");
        launch("US");
        fragment.onSortSelected(R.id.popup_name_az);
        // Sorting by name A to Z reorders the stocks, but the ad row stays at position 2.
        assertEquals(Arrays.asList("NASDAQ:AAPL", "NYSE:IBM", "ad", "NASDAQ:MSFT"), rows());

        StockItemTouchCallback drag = new StockItemTouchCallback(fragment.stockAdapter);
        // Long-press drag is off while a filter query is active. The filtered rows are awaited
        // because they may appear only after a later frame.
        fragment.onQueryChanged("micro");
        waitFor(() -> rows().equals(Arrays.asList("NASDAQ:MSFT", "ad")));
        assertFalse(drag.isLongPressDragEnabled());
        fragment.onQueryChanged("");
        // Clearing the query brings back all three stocks plus the ad row.
        assertEquals(4, fragment.stockAdapter.getItemCount());
        assertTrue(drag.isLongPressDragEnabled());

        // Ad rows can neither be dragged nor dropped on.
        RecyclerView list = fragment.recyclerView;
        assertEquals(0, drag.getMovementFlags(list, holder(2)));
        assertFalse(drag.canDropOver(list, row(1), holder(2)));
        // onMove swaps the first two stock rows directly.
        drag.onMove(list, row(0), row(1));
        assertEquals(Arrays.asList("NYSE:IBM", "NASDAQ:AAPL", "ad", "NASDAQ:MSFT"), rows());

        // Deleting the first row leaves two stocks, and the ad row stays at position 2, now last.
        row(0).deleteButton.performClick();
        assertEquals(Arrays.asList("NASDAQ:AAPL", "NASDAQ:MSFT", "ad"), rows());
    }

    @Test
    public void priceAlertSetInItsDialogShowsOnTheRowAndIsSaved() throws Exception {
        saveRows("NMS:AAPL:Apple");
        launch("US");
        refresh();
        fragment.OnSetPriceAlert(row(0).addPriceAlertButton);
        SetPriceAlertsDialog alerts = dialog("SetPriceAlertsDialogFragment");
        alerts.getDialog().findViewById(R.id.set_price_alert_high_enable).performClick();
        EditText high = alerts.getDialog().findViewById(R.id.set_price_alert_high);
        // The high field is prefilled at 188.64, which is 5% above the quoted 179.66.
        assertEquals("188.64", high.getText().toString());
        high.setText("150.5");
        assertTrue(((CheckBox) alerts.getDialog().findViewById(R.id.set_price_alert_high_enable)).isChecked());
        // Dismissing the dialog applies the alert. The row shows the bound with two decimals, and
        // the save stores the enable flags as 1 and 0.
        alerts.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        TextView marker = row(0).priceAlertView;
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(">  150.50", marker.getText().toString());
        ContentValues saved = stopAndSavedRows().get(0);
        assertEquals(1, (int) saved.getAsInteger("enablealertpricehigh"));
        assertEquals(150.5f, saved.getAsFloat("alertpricehigh"), 0.001f);
        assertEquals(0, (int) saved.getAsInteger("enablealertpricelow"));
    }

    @Test
    public void timespanDialogReloadsTheFullChart() throws Exception {
        saveRows("NMS:AAPL:Apple Inc.");
        launch("US");
        Stock stock = expand();
        Bitmap dayChart = stock.charts[0];

        fragment.OnFullChartClick(row(0).fullChartButton);
        DialogFragment timespans = dialog("ChartTimespanDialogFragment");
        // The item picked is the one labelled with the timespan it gives.
        assertEquals("1 year", ((AlertDialog) timespans.getDialog()).getListView().getAdapter().getItem(ChartTimespan.CTS_1Year.getValue()));
        // Timespan item positions match the ChartTimespan values. Picking one closes the dialog
        // and reloads chart slot 0 with a new bitmap, which the full-chart button then shows.
        pickItem(timespans, ChartTimespan.CTS_1Year.getValue());
        assertNull(dialog("ChartTimespanDialogFragment"));
        waitFor(() -> stock.timeframe == ChartTimespan.CTS_1Year);
        assertNotSame(dayChart, stock.charts[0]);
        assertEquals(stock.charts[0], ((BitmapDrawable) row(0).fullChartButton.getDrawable()).getBitmap());
    }

    @Test
    public void buyOrSellShareBuildsItsText() throws Exception {
        saveRows("NMS:AAPL:Apple");
        launch("US");
        refresh();
        // The handlers take any view tagged with the row's stock.
        fragment.OnShareStock(row(0).readNewsButton);
        // In the buy-or-sell list, position 1 is sell. The share text is built from the row's
        // quote and the store link string.
        pickItem(dialog("BuyOrSellDialogFragment"), 1);

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sell your shares of Apple Inc.!", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sell Apple Inc. (NASDAQ:AAPL).\nCurrent price 179.66 (-1.09, -0.60%).\nGet QuickStocks: "
                + fragment.getString(R.string.share_buysell_shortstorelink), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void johannesburgCentsShowInRandUnlessTheSettingIsOff() throws Exception {
        saveRows("JNB:NPN.JO:Naspers");
        launch("ZA");
        refresh();
        StockListAdapter.StockViewHolder row = row(0);
        // Johannesburg prices arrive in cents and show in rand by default: 321450 / 100 = 3214.50.
        // The change and year high are scaled the same way.
        assertEquals("3214.50", row.priceView.getText().toString());
        assertEquals("+25.50", row.changeView.getText().toString());
        assertEquals("(+0.80%)", row.pctChangeView.getText().toString());
        assertEquals(3565f, stockOf(row).yearHigh, 0.001f);

        PreferenceManager.getDefaultSharedPreferences(QuickStocksApp.getInstance()).edit()
                .putBoolean(fragment.getString(R.string.pref_zaConvertZAC2ZAR_key), false).commit();
        // Turning the setting off takes effect on a later quote round, reached by idling 10 s,
        // after which the raw cent value shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> row(0).priceView.getText().toString().equals("321450.00"));
    }

    @Test
    public void listIsSavedToStockinfoOnStopAndReadBack() {
        // Older save data: "C" for currencies, and indices without an exchange; mending the index marks the list changed.
        saveRows("NMS:AAPL:Apple", "C:EURUSD=X:EUR -> USD", ":^DJI:Dow");
        launch("US");
        // All three rows are saved with their codes mended: C becomes CCY, and the empty exchange
        // of ^DJI becomes DJI. The save-data version is written as 174.
        assertEquals(3, stopAndSavedRows().size());

        Cursor cursor = new StockInfoDatabaseHelper(QuickStocksApp.getInstance()).getReadableDatabase()
                .rawQuery("SELECT exchange, symbol FROM stockinfo ORDER BY _id", null);
        List<String> stored = new ArrayList<>();
        while (cursor.moveToNext())
            stored.add(cursor.getString(0) + ":" + cursor.getString(1));
        cursor.close();
        assertEquals(Arrays.asList("NMS:AAPL", "CCY:EURUSD=X", "DJI:^DJI"), stored);
        assertEquals(174, QuickStocksApp.getInstance().getSharedPreferences(fragment.getString(R.string.savedata_file_key), 0)
                .getInt(fragment.getString(R.string.savedata_version), 0));

        launch("US");
        assertEquals(Arrays.asList("NASDAQ:AAPL", "EUR -> USD", "ad", "Index:DJI"), rows());
        // Currency prices show four decimals.
        assertEquals("0.0000", row(1).priceView.getText().toString());
        // Nothing changed, so nothing is saved.
        assertNull(stopAndSavedRows());
    }

    @Test
    public void unpaidUserGetsNoFillAdRowsAndAServedNativeAdIsBoundIntoItsRow() throws Exception {
        saveRows("NMS:AAPL:Apple", "NMS:MSFT:Microsoft", "NYQ:IBM:IBM");
        RandomSource.getRandom().setSeed(1);  // a banner slot
        launch("US");
        // With seed 1, the ad row at position 2 is a banner. With nothing served it shows the
        // no-fill view, which leads to the subscriptions screen.
        View noFill = holder(2).itemView.findViewById(R.id.ad_item_adnofill);
        waitFor(() -> noFill.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, holder(2).itemView.findViewById(R.id.ad_item_adnotready).getVisibility());
        noFill.performClick();
        assertEquals(SubscriptionsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        RandomSource.getRandom().setSeed(0);  // a native slot
        // The next native ad load is served with these fields, so the row should bind their
        // headline and body.
        AdLoader.serveNextLoad(new NativeAd("Trade for free", "Open an account today.", "Install", null, null,
                4.5, "Google Play", "Broker", new MediaContent(1.5f, null, false)));
        launch("US");
        layout();
        ViewGroup adRow = (ViewGroup) holder(2).itemView;
        // The served ad view is the row's child at index 3.
        assertEquals(4, adRow.getChildCount());
        NativeAdView adView = (NativeAdView) adRow.getChildAt(3);
        assertEquals("Trade for free", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Open an account today.", ((TextView) adView.findViewById(R.id.ad_body)).getText().toString());
        assertEquals(View.GONE, adRow.findViewById(R.id.ad_item_adnotready).getVisibility());
    }

    @Test
    public void apsOnlySwitchesGiveApsAdRowsThatFallBackToNoFillOrShowAServedBid() throws Exception {
        // The app's APS key is registered by start-up.
        assertEquals(QuickStocksApp.getInstance().getString(R.string.aps_app_id), AdRegistration.getAppKey());
        Map<String, String> values = new HashMap<>();
        // With both APS-only switches on, banner and native slots both request APS bids.
        values.put(QuickStocksAppTest.key(R.string.remoteconfig_Ads_Banner_AmazonApsOnly), "true");
        values.put(QuickStocksAppTest.key(R.string.remoteconfig_Ads_Native_AmazonApsOnly), "true");
        QuickStocksAppTest.setRemoteValues(values);
        try {
            saveRows("NMS:AAPL:Apple", "NMS:MSFT:Microsoft", "NYQ:IBM:IBM");
            RandomSource.getRandom().setSeed(1);  // a banner slot
            launch("US");
            View noFill = holder(2).itemView.findViewById(R.id.ad_item_adnofill);
            waitFor(() -> noFill.getVisibility() == View.VISIBLE);
            // The banner bids again a minute later; this bid shows in the same row.
            DTBAdRequest.serveNextLoad(new DTBAdResponse("bid", "p1"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            waitFor(() -> ((ViewGroup) holder(2).itemView).getChildAt(3) instanceof DTBAdView);
            assertEquals(View.GONE, noFill.getVisibility());
            // The next refresh's bid replaces that view, which is destroyed.
            View first = ((ViewGroup) holder(2).itemView).getChildAt(3);
            DTBAdRequest.serveNextLoad(new DTBAdResponse("bid", "p1"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            waitFor(() -> ((ViewGroup) holder(2).itemView).getChildAt(3) != first);
            // A destroyed view has its click listeners removed.
            assertFalse(first.hasOnClickListeners());

            RandomSource.getRandom().setSeed(0);  // a native slot
            DTBAdRequest.serveNextLoad(new DTBAdResponse("bid", "p1"));
            launch("US");
            // A native slot also shows an APS bid view when one is served.
            waitFor(() -> ((ViewGroup) holder(2).itemView).getChildAt(3) instanceof DTBAdView);
        } finally {
            // Remote values are reset here because this class's tearDown does not reset them.
            QuickStocksAppTest.resetRemoteValues();
        }
    }

    @Test
    public void quoteAnswerTheParserRejectsLeavesTheRowAsItWas() throws Exception {
        // A quote summary without its price module.
        HttpServer rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 takes any free port. Each request is counted and answered with a quote summary
        // that lacks the price module.
        AtomicInteger requests = new AtomicInteger();
        rejecting.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "{\"quoteSummary\":{\"result\":[{\"summaryDetail\":{}}],\"error\":null}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        rejecting.start();
        // The quickstocks.server property points the app's requests at this server instead of the
        // LocalServer.
        System.setProperty("quickstocks.server", "http://127.0.0.1:" + rejecting.getAddress().getPort());
        try {
            saveRows("NMS:AAPL:Apple");
            launch("US");
            // The round counts as answered after exactly one request, because the alert button
            // never enables for a rejected answer.
            refresh(() -> requests.get() == 1);
            StockListAdapter.StockViewHolder row = row(0);
            // The row keeps its saved name, its zero price, its disabled alert button and the
            // white colour of an unmoved price.
            assertEquals("Apple", row.fullNameView.getText().toString());
            assertEquals("0.00", row.priceView.getText().toString());
            assertFalse(row.addPriceAlertButton.isEnabled());
            assertEquals(Color.WHITE, row.priceView.getCurrentTextColor());
        } finally {
            rejecting.stop(0);
        }
    }
}
