/*
 * Shows the user's watch list of quotes as a scrolling list, keeps prices fresh in timed rounds,
 * and weaves ad rows in for users without a subscription. Rows are read from a local database and,
 * when that is empty, from default symbols for the launching country. A self-rescheduling runnable
 * fetches quotes for on-screen rows first, then for the rest in random order, on a shared thread
 * pool. Each fetched quote is merged back into the matching rows. The next round is queued only
 * when the last on-screen fetch completes. Reorders, removals, additions and alert edits set a
 * dirty flag, and the list is written out through a service on stop.
 */
package com.cyronia.quickstocks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsLogger;
import app.billing.BillingListener;
import app.billing.EntitlementsResult;
import app.billing.PurchaseResult;
import app.billing.PurchasesResult;
import app.database.StockInfoDatabaseHelper;
import app.exchange.AdListener;
import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import app.exchange.ExchangeLookup;
import app.exchange.ExchangeSymbol;
import app.exchange.PriceMovement;
import app.exchange.ShareHelper;
import app.model.FlaggedStamp;
import app.model.TextHolder;
import app.news.NewsAvailability;
import app.quotes.VolleySingleton;
import app.loaders.ChartSource.CancelMode;
import app.subscription.SubscriptionUtils;
import app.text.StringUtils;
import app.ui.SpacingDecoration;
import app.util2.Assertions;
import app.util2.HtmlText;
import app.util2.MeasureSpecs;
import app.util2.RandomSource;
import app.util2.StockFormatter;
import app.util2.StreamUtils;
import app.util2.SubscriptionState;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cyronia.mslibraries.msbilling.core.MSBillingService;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockListFragment extends Fragment implements Filterable,
        SetPriceAlertsDialog.SetPriceAlertsDialogListener, ChartTimespanDialog.ChartTimespanListener,
        BuyOrSellDialog.BuyOrSellListener, SharedPreferences.OnSharedPreferenceChangeListener, BillingListener, AdListener {
    /**
     * Created in onCreateView; the update runnable reads the first and last visible positions from
     * the layout manager.
     */
    protected RecyclerView recyclerView;
    protected StockListAdapter stockAdapter;
    protected LinearLayoutManager layoutManager;
    protected SpacingDecoration spacingDecoration;
    /**
     * Full ordered watch list: the source for saving, sorting, filtering and quote indices. Dialog
     * positions index this list, not the displayed one.
     */
    private ArrayList<Stock> stocks;
    /**
     * Rows the adapter shows: either all of stocks or a filtered subset, with ad banners inserted
     * among them. Only stocks index into stocks; banners never appear there.
     */
    private ArrayList<ListItem> listItems;
    private StockInfoDatabaseHelper database = null;
    /**
     * Set by markDirty; saveStockData writes rows only while this is true and then clears it.
     */
    private boolean saveNeeded = false;
    /**
     * Pool of ad objects reused across refreshList calls; adjustAds grows or shrinks it to the
     * slot count for the full list.
     */
    private ArrayList<AdBanner> adBanners = new ArrayList<>();
    /**
     * Tasks from the latest round for on-screen rows; the last one to finish queues the next
     * round.
     */
    private ArrayList<QuoteFetchTask> pendingVisibleTasks = new ArrayList<>();
    private ArrayList<QuoteFetchTask> pendingNonVisibleTasks = new ArrayList<>();
    /**
     * Stock indices fetched in the background pass of the latest round, in the randomised order
     * they were started.
     */
    private ArrayList<Integer> nonVisibleIndices = null;
    /**
     * Copied into each QuoteFetchTask when it is created, so a change applies from the next round.
     */
    private boolean convertZacToZar = true;
    /**
     * Delay in milliseconds between update rounds, read from preferences and kept at 10000 when
     * the stored text does not parse.
     */
    private int updateFrequency = 10_000;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoUpdateCharts = true;
    /**
     * One update round. It runs on the main looper and is rescheduled only by its own early
     * returns or by the last visible task in onPostExecute.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Before the first layout there are no positions, so the round is retried after the
            // normal interval.
            int fpos = layoutManager.findFirstVisibleItemPosition();
            int lpos = layoutManager.findLastVisibleItemPosition();
            if (fpos == RecyclerView.NO_POSITION || lpos == RecyclerView.NO_POSITION) {
                scheduleUpdate(updateFrequency);
                return;
            }

            // Build list of visible indices.
            int idx = 0;
            // Visible positions can hold ad banners; indexOf returns -1 for them, so only stocks
            // are kept.
            ArrayList<Integer> visibleIndices = new ArrayList<>();
            for (int i = fpos; i <= lpos; i++) {
                ListItem listItem = listItems.get(i);
                idx = stocks.indexOf(listItem);
                if (idx != -1) {
                    visibleIndices.add(idx);
                }
            }

            // Fetch quotes for the visible stocks.
            pendingVisibleTasks.clear();
            // Indices are positions in stocks, not in the displayed list, so a filtered view still
            // maps to the right stocks.
            pendingVisibleTasks = startQuoteTasks(false, visibleIndices);

            // With no visible tasks nothing would ever reach onPostExecute to reschedule, so the
            // loop is restarted here. This also covers an empty list before the random index
            // below.
            if (pendingVisibleTasks.size() < 1) {
                // No quotes. Schedule another update.
                scheduleUpdate(updateFrequency);
                return;
            }

            // Cancel any previous updates that were still running.
            int cancelCount = 0;
            // Background fetches from the previous round are stopped before new ones start, so at
            // most one background pass runs at a time. Only unfinished tasks are counted for the
            // analytics event.
            if (pendingNonVisibleTasks.size() > 0) {
                for (QuoteFetchTask qft : pendingNonVisibleTasks) {
                    if (qft.getStatus() != AsyncTask.Status.FINISHED)
                        ++cancelCount;

                    // cancel(true) interrupts the worker; AsyncTask then calls onCancelled instead
                    // of onPostExecute.
                    qft.cancel(true);
                }

                if (cancelCount > 0) {
                    AnalyticsLogger.logStockUpdateCancelled("NonVisible", cancelCount, pendingNonVisibleTasks.size(), "New update round.");
                }

                pendingNonVisibleTasks.clear();
            }

            // Refresh all other stocks, starting at a random index.
            idx = RandomSource.getRandom().nextInt(stocks.size());
            int sz = stocks.size();
            nonVisibleIndices = new ArrayList<>();
            for (int j = 0; j < sz; j++) {
                if (idx >= sz) idx = 0;
                if (!visibleIndices.contains(idx))
                    nonVisibleIndices.add(idx);

                ++idx;
            }

            // Background tasks pass true so onPostExecute neither clears the footer nor
            // reschedules.
            if (nonVisibleIndices.size() > 0) {
                pendingNonVisibleTasks = startQuoteTasks(true, nonVisibleIndices);
            }

            // Charts are requested only for the visible stocks.
            if (autoUpdateCharts)
                requestCharts(visibleIndices);
        }
    };
    /**
     * Separate handler for the delayed reset of price movement markers after a round ends.
     */
    private Handler delayedHandler = new Handler(Looper.getMainLooper());
    /**
     * Rows per screen used to space ad banners; 26 until the first measured row height replaces it
     * (minimum 10).
     */
    private int rowsPerPage = 26;
    /**
     * Clears price movement markers one second after the last visible quote of a round arrives.
     */
    private Runnable resetStateRunnable = new Runnable() {
        @Override
        public void run() {
            resetStockStates();
        }
    };
    /**
     * Single filter instance returned by getFilter and used by onQueryChanged for non-empty
     * queries.
     */
    private StockFilter filter = new StockFilter();


    // Setup thread pool.
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core thread count is the CPU count minus one, clamped to the range 2 to 4. With 8 CPUs that
     * is 4; with 1 CPU it is 2.
     */
    private static final int coreThreads = cpuCount - 1;
    private static final int corePoolSize = Math.max(2, Math.min(coreThreads, 4));
    /**
     * Threads beyond the core count are only created once the bounded queue is full. With 8 CPUs
     * the limit is 17.
     */
    private static final int maximumPoolSize = cpuCount * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Names worker threads "AsyncTask #1", "AsyncTask #2", and so on, from a counter shared by the
     * whole pool.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #"
                    + threadCount.getAndIncrement());
        }
    };
    /**
     * Holds up to 1024 waiting fetches. When it is full and all threads are busy, execute throws
     * RejectedExecutionException, which startQuoteTasks catches.
     */
    private static final BlockingQueue<Runnable> poolWorkQueue =
            new LinkedBlockingQueue<Runnable>(1024);
    /**
     * Static, so every instance of this fragment shares the one pool for quote fetches.
     */
    private static final Executor executor;

    static {
        // Idle threads, core ones included, end after 30 seconds, so the pool shrinks to zero
        // between rounds.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                poolWorkQueue, threadFactory);

        // Allow termination of threads without new tasks even if lower than core count.
        executorService.allowCoreThreadTimeOut(true);
        executor = executorService;
    }

    /**
     * Number of ad slots for a list of stockCount rows: one, plus one for each further page of
     * rowsPerPage - 1 stocks beyond the first two. With 26 rows per page: 0 to 26 stocks give 1,
     * 27 to 51 give 2. Integer division truncates toward zero, so a negative numerator for 0 or 1
     * stocks also yields 0 before the +1.
     */
    private int countAdSlots(int stockCount) {
        int nAds = (stockCount - 2) / (rowsPerPage - 1);
        nAds = Math.max(nAds, 0) + 1;
        return nAds;
    }

    // Notify ads to pause.
    private void pauseAds() {
        for (AdBanner banner : adBanners) {
            banner.pause();
        }
    }

    // Free ads that failed to load.
    private void destroyFailedAds() {
        // Only banners that failed are destroyed; they stay in adBanners and in the displayed
        // list.
        for (AdBanner banner : adBanners) {
            if (banner.isFailedToLoad()) {
                banner.destroy();
            }
        }
    }

    /**
     * Read on view creation and again when the preference changes; defaults to on.
     */
    private void loadAutoUpdatePref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        autoUpdateCharts = prefs.getBoolean(getResources().getString(R.string.pref_autoupdateCharts_key), true);
    }

    /**
     * The preference is stored as text, so it is parsed here. A non-numeric value is logged and
     * 10000 ms is used.
     */
    private void loadUpdateFrequency() {
        String defaultValue = "10000";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String updateFrequencyString = prefs.getString(getResources().getString(R.string.pref_updateFrequency_key), defaultValue);
        int updateMS = 10_000;
        try {
            updateMS = Integer.parseInt(updateFrequencyString);
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }

        updateFrequency = updateMS;
    }

    // Load N ads into the position they belong in the stock list.
    private void insertAds(int showNumAds) {
        // The first ad goes at row 2, then every rowsPerPage rows. Each insert shifts the later
        // rows, so with 26 rows per page ads land at 2 and 28, leaving 25 stocks between them. The
        // caller must ensure showNumAds does not exceed adBanners.size().
        int next = 2;
        for (int i = 0; i < showNumAds; i++)// Initial offset is 2, then one ad per page.
        {
            AdBanner ad = adBanners.get(i);
            // Clamped to the list size, so short lists get their ad appended at the end instead of
            // failing.
            listItems.add(Math.min(next, listItems.size()), ad);
            next += rowsPerPage;
        }
    }

    // Notify ads to resume.
    private void resumeAds() {
        for (AdBanner banner : adBanners) {
            banner.resume();
        }
    }

    // Save stock data.
    private void saveStockData() {
        // Save the version used.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.savedata_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The version is written on every stop; loadStocksFromDatabase compares against it to
        // decide which migrations to run.
        editor.putInt(getString(R.string.savedata_version), 174);
        editor.commit();

        // Rows are only sent when something changed since the last save, and they are built from
        // stocks, so the saved order is the full list's order whatever filter is shown.
        if (saveNeeded) {
            ArrayList<ContentValues> contentValues = new ArrayList<>();
            Stock stock = null;
            for (int i = 0; i < stocks.size(); i++) {
                try {
                    stock = (Stock) stocks.get(i);
                } catch (ClassCastException cce) {
                    continue;
                }

                ContentValues row = new ContentValues();
                row.put("exchange", stock.getType());
                row.put("symbol", stock.getCode());
                row.put("fullname", stock.fullName);
                // The four alert columns are filled from the alert fields. loadStocksFromDatabase,
                // onPriceAlertsSet and OnSetPriceAlert use the same fields.
                row.put("enablealertpricehigh", stock.alertHighEnabled ? 1 : 0);
                row.put("alertpricehigh", stock.alertHighPrice);
                row.put("enablealertpricelow", stock.alertLowEnabled ? 1 : 0);
                row.put("alertpricelow", stock.alertLowPrice);
                contentValues.add(row);
            }

            // The rows go to the save service as a parcelable list extra keyed "StockInfo". The
            // flag is cleared as soon as the service is started.
            Intent saveIntent = new Intent(getActivity(), StockInfoSaveService.class);
            saveIntent.putParcelableArrayListExtra("StockInfo", contentValues);
            getActivity().startService(saveIntent); // Start save service.
            saveNeeded = false;
        }
    }

    // Update the # of rows per page.
    private void updateRowsPerPage(int rowHeight) {
        // A zero or negative height would divide by zero, so it is ignored.
        if (rowHeight <= 0)
            return;
        // For a 1920 px list and 150 px rows this gives 12. A 1000 px list gives 6, which is
        // raised to 10.
        int rph = recyclerView.getHeight() / rowHeight;
        rowsPerPage = rph < 10 ? 10 : rph; // At least 10 rows per page.
        refreshList();
    }

    /**
     * The adapter holds a reference to listItems, so its contents are replaced in place rather
     * than the field reassigned.
     */
    private void replaceListItems(ArrayList<Stock> sl) {
        listItems.clear();
        listItems.addAll(sl);
    }

    /**
     * Posts the round on the main looper; onPause removes any pending post.
     */
    private void scheduleUpdate(long timeMs) {
        handler.postDelayed(updateRunnable, timeMs);
    }

    /**
     * Indices come from an earlier pass and the list may have shrunk since, so out-of-range ones
     * are skipped.
     */
    private void requestCharts(ArrayList<Integer> stockIndices) {
        for (int x : stockIndices) {
            if (x >= stocks.size()) {
                continue;
            }

            Stock stock = stocks.get(x);
            // Charts are only requested for stocks whose hasPrevious is set. Each qualifying stock
            // gets its full chart at its own timeframe, plus one, one-month and one-year spark
            // charts.
            if (stock.hasPrevious) {
                WeakReference<Stock> stockRef = new WeakReference<>(stock);
                // The stock is passed through a weak reference to the loader. The don't-queue mode
                // avoids stacking duplicate requests each round.
                ChartLoader.loadChart(requireActivity(), stockAdapter, stockRef, ChartId.CID_FULLCHART, stock.timeframe, CancelMode.QB_DontQueueIfAlreadyExists);
                ChartLoader.loadChart(requireActivity(), stockAdapter, stockRef, ChartId.CID_SPARKCHART_1D, ChartTimespan.CTS_1Day, CancelMode.QB_DontQueueIfAlreadyExists);
                ChartLoader.loadChart(requireActivity(), stockAdapter, stockRef, ChartId.CID_SPARKCHART_1M, ChartTimespan.CTS_1Month, CancelMode.QB_DontQueueIfAlreadyExists);
                ChartLoader.loadChart(requireActivity(), stockAdapter, stockRef, ChartId.CID_SPARKCHART_1Y, ChartTimespan.CTS_1Year, CancelMode.QB_DontQueueIfAlreadyExists);
            }
        }
    }

    // Stop ads.
    private void stopAds() {
        for (AdBanner banner : adBanners) {
            banner.destroy();
        }
    }

    private void resetStockStates() {
        Stock stock = null;
        for (int i = 0; i < stocks.size(); i++) {
            try {
                stock = (Stock) stocks.get(i);
            } catch (ClassCastException cce) {
                continue;
            }

            stock.priceMovement = PriceMovement.PM_None;
        }

        stockAdapter.notifyDataSetChanged();
    }

    // Make sure that we have the correct number of ad slots.
    private void adjustAds(int showNumAds) {
        // Extra banners are trimmed from the end of the pool and destroyed, keeping the pool size
        // equal to showNumAds.
        while (adBanners.size() > showNumAds) // Remove unneeded ads.
        {
            int adToRemoveIndex = adBanners.size() - 1;
            AdBanner ad = adBanners.get(adToRemoveIndex);
            listItems.remove(ad);
            ad.destroy();
            adBanners.remove(adToRemoveIndex);
        }

        Activity activity = requireActivity();
        // The application decides which ad kinds are allowed and what percentage of new slots show
        // the native format.
        boolean alwaysApsBanner = ((QuickStocksApp) activity.getApplication()).isBannerAmazonApsOnly();
        boolean alwaysApsAmazonNative = ((QuickStocksApp) activity.getApplication()).isNativeAmazonApsOnly();
        int nativeAdPct = ((QuickStocksApp) activity.getApplication()).getPctNative();

        while (adBanners.size() < showNumAds) // Add extra ads.
        {
            AdBanner adBanner = null;
            // nextInt(100) gives 0 to 99, so a 30 percent setting makes each new slot native with
            // probability 30/100.
            boolean showNative = RandomSource.getRandom().nextInt(100) < nativeAdPct;
            if (showNative) {
                if (alwaysApsAmazonNative) {
                    adBanner = new AmazonAdBanner(getString(R.string.aps_banner_slot_id), 320, 50);
                } else {
                    adBanner = new AdMobNativeAd(activity, getString(R.string.admob_native));
                }
            } else {
                if (alwaysApsBanner) {
                    adBanner = new AmazonAdBanner(getString(R.string.aps_banner_slot_id), 320, 50);
                } else {
                    adBanner = new AdMobBanner(getString(R.string.admob_banner), getString(R.string.aps_banner_slot_id));
                }
            }

            // The fragment is the listener, so load, fail, open and impression events arrive in
            // the callbacks below.
            adBanner.setListener(this);
            adBanners.add(adBanner);
        }
    }

    private int getStockCount() {
        return stocks.size();
    }

    /**
     * Rebuilds stocks from the saved table. Rows that a migration rewrites call markDirty so the
     * corrected codes are saved on the next stop.
     */
    private void loadStocksFromDatabase() {
        Activity activity = getActivity();
        SharedPreferences sharedPref = activity.getSharedPreferences(getString(R.string.savedata_file_key), Context.MODE_PRIVATE);
        // Missing version data reads as 0, so every migration below applies to data without a
        // stored version.
        int saveDataVersion = sharedPref.getInt(getString(R.string.savedata_version), 0);

        String[] projection = {
                "_id",
                "exchange",
                "symbol",
                "fullname",
                "enablealertpricehigh",
                "alertpricehigh",
                "enablealertpricelow",
                "alertpricelow"
        };

        // Rows come back in ascending _id order, which gives the list its saved order.
        String sortOrder = "_id ASC";
        Cursor cursor = database.getReadableDatabase().query("stockinfo", projection,
                null, null, null, null, sortOrder);
        boolean hasItem = cursor.moveToFirst();
        String exchange;
        float alertHighPrice, alertLowPrice;
        boolean isRuleHigh, isRuleLow;
        String fullName, symbol;
        Stock stock;

        int totalCount = 0;
        int alertHighCount = 0, alertLowCount = 0;


        // Older save data versions used different exchange codes.
        while (hasItem) {
            exchange = cursor.getString(cursor.getColumnIndexOrThrow("exchange"));
            // Data saved before version 156 used "C" as the currency exchange code.
            if (saveDataVersion < 156 && exchange.contentEquals("C"))
                exchange = "CCY";
            symbol = cursor.getString(cursor.getColumnIndexOrThrow("symbol"));

            // Before version 164 some index symbols were stored with an empty exchange. Known ones
            // are given an exchange; others are left empty and reported below.
            if (saveDataVersion < 164)
            {
                if (StringUtils.isEmpty(exchange)) {
                    if (symbol.contentEquals("^DJI")) {
                        markDirty();
                        exchange = "DJI";
                    } else if (symbol.contentEquals("^IXIC")) {
                        markDirty();
                        exchange = "NIM";
                    } else if (symbol.contentEquals("^ZADOW")) {
                        markDirty();
                        exchange = "DJI";
                    }
                }
            }
            // Before version 168 these symbols needed a different exchange, and one also a
            // different symbol.
            if (saveDataVersion < 168)
            {
                if (symbol.contentEquals("^HSI")) {
                    markDirty();
                    exchange = "HKG";
                } else if (symbol.contentEquals("^IB")) {
                    markDirty();
                    exchange = "MCE";
                    symbol = "^IBEX";
                }
            }

            // Any row still without an exchange is kept in the list but reported.
            if (StringUtils.isEmpty(exchange))
            {
                AnalyticsLogger.logFixableError("Null/empty exchange on symbol " + symbol);
            }

            fullName = cursor.getString(cursor.getColumnIndexOrThrow("fullname"));
            isRuleHigh = cursor.getInt(cursor.getColumnIndexOrThrow("enablealertpricehigh")) != 0;
            alertHighPrice = cursor.getFloat(cursor.getColumnIndexOrThrow("alertpricehigh"));
            isRuleLow = cursor.getInt(cursor.getColumnIndexOrThrow("enablealertpricelow")) != 0;
            alertLowPrice = cursor.getFloat(cursor.getColumnIndexOrThrow("alertpricelow"));
            // All columns have been read by this point, so the cursor can advance before the Stock
            // is built.
            hasItem = cursor.moveToNext();
            stock = new Stock(activity, exchange, symbol, fullName);
            stock.alertHighEnabled = isRuleHigh;
            stock.alertHighPrice = alertHighPrice;
            stock.alertLowEnabled = isRuleLow;
            stock.alertLowPrice = alertLowPrice;
            stocks.add(stock);
            if (isRuleHigh)
                ++alertHighCount;
            if (isRuleLow)
                ++alertLowCount;
            ++totalCount;
        }

        cursor.close();
        AnalyticsLogger.logPriceAlertsOnLoad(alertHighCount, alertLowCount, totalCount);
    }

    /**
     * Both lists are created before onCreateView, because the adapter is constructed on listItems.
     * The billing service is tied to this fragment's lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stocks = new ArrayList<>();
        listItems = new ArrayList<>();

        MSBillingService bs = MSBillingService.getInstance();
        getLifecycle().addObserver(bs);
    }

    /**
     * Removes from both lists so the row disappears whether or not a filter is active. refreshList
     * then re-spaces the ads, and the change is saved on the next stop.
     */
    public void removeItem(ListItem li) {
        stocks.remove(li);
        listItems.remove(li);
        refreshList();
        markDirty();
    }

    /**
     * Sets up the list, its adapter and drag-to-reorder. Stock data is loaded later in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_stock_list,
                container,
                false);

        recyclerView = v.findViewById(R.id.stocklist_recyclerview);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        spacingDecoration = new SpacingDecoration(8);
        recyclerView.addItemDecoration(spacingDecoration);

        Activity activitityFrame = requireActivity();
        int newsSource = ((QuickStocksApp) activitityFrame.getApplication()).getNewsSource();
        stockAdapter = new StockListAdapter(newsSource, listItems, this);
        // After attaching, change animations are turned off so the frequent notifyItemChanged
        // calls from quote updates rebind rows in place without a crossfade.
        recyclerView.setAdapter(stockAdapter);

        ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Enable drag-n-drop rearranging of items.
        StockItemTouchCallback simpleItemTouchCallback = new StockItemTouchCallback(stockAdapter);
        // Drags reported by the touch callback reach swapItems.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        return v;
    }

    /**
     * Tears down what onCreate, onCreateView and onViewCreated set up: ads, the adapter's link
     * back to this fragment, the preference listener and the database.
     */
    @Override
    public void onDestroy() {
        stopAds();
        stockAdapter.detachFragment();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        // The database helper is created in onViewCreated, so that creation and this close must
        // stay paired.
        database.close();
        super.onDestroy();
    }

    // Move an item position up or down.
    public void swapItems(int fromIdx, int toIdx) {
        // After this swap, listItems holds the two items at their new positions. Their indices in
        // stocks are looked up and swapped too, so the saved order matches what the user sees.
        Collections.swap(listItems, fromIdx, toIdx); // Update current item ordering.

        // Save new item ordering.
        fromIdx = stocks.indexOf(listItems.get(fromIdx));
        toIdx = stocks.indexOf(listItems.get(toIdx));
        Collections.swap(stocks, fromIdx, toIdx);

        stockAdapter.notifyDataSetChanged();
        markDirty();
    }

    // Refresh list UI.
    public void refreshList() {
        // This removes all banners irrespective of subscription state.
        for (AdBanner banner : adBanners)
            listItems.remove(banner);

        // No ads for subscribers.
        if (MSCachedSubscription.getInstance().isSubscribed()) {
            stockAdapter.notifyDataSetChanged();
            return;
        }

        // The pool is sized for the full list, which is at least as large as any filtered view.
        // That lets insertAds take its smaller count from the same pool. For 40 stocks filtered to
        // 10: 2 banners are kept but only 1 is shown.
        adjustAds(countAdSlots(getStockCount()));
        // After the banners were removed above, listItems holds only stock rows.
        int visibleStockCount = listItems.size();
        insertAds(countAdSlots(visibleStockCount));

        // Notify resultant data set changes.
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes stocks. The full chart is reloaded only when the timespan differs, and any
     * outstanding full-chart request for that stock is cancelled.
     */
    public void setChartTimespan(int position, ChartTimespan timespan) {
        Assertions.assertTrue(position < stocks.size());
        Stock stock = stocks.get(position);
        if (timespan != stock.timeframe) {
            WeakReference<Stock> stockRef = new WeakReference<>(stock);
            ChartLoader.loadChart(getActivity(), stockAdapter, stockRef, ChartId.CID_FULLCHART, timespan, CancelMode.QB_CancelOutstanding);
            AnalyticsLogger.logStockInfoSetChartTimespan(StockFormatter.format(stock), timespan.toString());
        }
    }

    // User tapped chart. Show up dialog to let them set chart timespan.
    public void OnFullChartClick(View v) {
        // The row's view carries its Stock as a tag. The index into stocks is passed to the dialog
        // and returns through onTimespanSelected.
        Stock stock = (Stock) v.getTag();
        int position = stocks.indexOf(stock);
        Assertions.assertTrue(position < stocks.size());

        ChartTimespanDialog dialog = new ChartTimespanDialog();
        Bundle b = new Bundle();
        b.putInt("StockListPosition", position);
        b.putInt("CurrentTimespan", stock.timeframe.getValue());
        dialog.setArguments(b);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_AlertDialog);
        dialog.show(getChildFragmentManager(), "ChartTimespanDialogFragment");
    }

    /**
     * Opens the news screen only when news is available for this stock's name, exchange and
     * symbol. Highlighted rows are cleared either way.
     */
    public void OnReadNews(View v) {
        Stock stock = (Stock) v.getTag();
        int position = stocks.indexOf(stock);
        Assertions.assertTrue(position < stocks.size());
        String exchange = stock.getType();
        String symbol = stock.getCode();
        String urlEncodedSymbol = stock.getEncodedCode();
        boolean isCurrency = stock.isCurrency;
        String fullName = stock.fullName;

        // The symbol is passed both raw and URL-encoded, together with the currency flag and full
        // name.
        if (NewsAvailability.isAvailable(fullName, exchange, symbol, urlEncodedSymbol)) {
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("Exchange", exchange);
            intent.putExtra("Symbol", symbol);
            intent.putExtra("UrlEncodedSymbol", urlEncodedSymbol);
            intent.putExtra("IsCurrency", isCurrency);
            intent.putExtra("FullName", fullName);
            startActivity(intent);
        }

        stockAdapter.markedItems.clear();
    }

    /**
     * Opens the alert dialog prefilled with the stock's current price and alert settings. Its
     * result returns through onPriceAlertsSet with the same index into stocks.
     */
    public void OnSetPriceAlert(View v) {
        Stock stock = (Stock) v.getTag();
        int position = stocks.indexOf(stock);
        Assertions.assertTrue(position < stocks.size());

        SetPriceAlertsDialog dialog = new SetPriceAlertsDialog();
        Bundle b = new Bundle();
        b.putInt("Position", position);
        b.putBoolean("IsCurrency", stock.isCurrency);
        if (stock.isCurrency)
            b.putString("ExchangeSymbol", stock.fullName);// This is the nice display string.
        else
            b.putString("ExchangeSymbol", stock.exchangeName + ":" + stock.baseSymbol);
        b.putFloat("CurPrice", stock.price);
        b.putBoolean("EnableHigh", stock.alertHighEnabled);
        b.putFloat("High", stock.alertHighPrice);
        b.putBoolean("EnableLow", stock.alertLowEnabled);
        b.putFloat("Low", stock.alertLowPrice);
        dialog.setArguments(b);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_DialogFragment);
        dialog.show(getChildFragmentManager(), "SetPriceAlertsDialogFragment");

        stockAdapter.markedItems.clear();
    }

    /**
     * Shows the buy or sell choice. The result returns through onShareOptionSelected with this
     * index into stocks.
     */
    public void OnShareStock(View v) {
        Stock stock = (Stock) v.getTag();
        int position = stocks.indexOf(stock);
        Assertions.assertTrue(position < stocks.size());
        CharSequence name = stock.fullName;

        BuyOrSellDialog dialog = new BuyOrSellDialog();
        Bundle b = new Bundle();
        b.putInt("StockListPosition", position);
        b.putCharSequence("StockName", name);
        b.putBoolean("IsCurrency", stock.isCurrency);
        dialog.setArguments(b);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_AlertDialog);
        dialog.show(getChildFragmentManager(), "BuyOrSellDialogFragment");
    }

    /**
     * Stops the update loop: the pending round is removed and every fetch is cancelled. Cancelled
     * tasks get onCancelled instead of onPostExecute, so nothing reschedules until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Cancel remaining tasks when paused.
        handler.removeCallbacks(updateRunnable);
        // Totals are taken before clearing so the analytics events can report how many of how many
        // were cut off.
        int visibleCancelCount = 0, nonVisibleCancelCount = 0;
        int visibleCount = pendingVisibleTasks.size();

        for (QuoteFetchTask qft : pendingVisibleTasks) {
            if (qft.getStatus() != AsyncTask.Status.FINISHED)
                ++visibleCancelCount;

            qft.cancel(true);
        }

        pendingVisibleTasks.clear();

        int nonVisibleCount = pendingNonVisibleTasks.size();

        for (QuoteFetchTask qft : pendingNonVisibleTasks) {
            if (qft.getStatus() != AsyncTask.Status.FINISHED)
                ++nonVisibleCancelCount;

            qft.cancel(true);
        }

        pendingNonVisibleTasks.clear();

        // Failed banners are destroyed before the rest are paused.
        destroyFailedAds();
        pauseAds();

        if (visibleCancelCount > 0)
            AnalyticsLogger.logStockUpdateCancelled("Visible", visibleCancelCount, visibleCount, "StockListFragment.onPause");
        if (nonVisibleCancelCount > 0)
            AnalyticsLogger.logStockUpdateCancelled("NonVisible", nonVisibleCancelCount, nonVisibleCount, "StockListFragment.onPause");
    }

    @Override
    public void onResume() {
        // Clearing chartsLoaded lets charts load again after the pause. The first round is
        // scheduled after 100 ms instead of the full interval.
        super.onResume();

        // Enable charts to load in the background again.
        for (ListItem listItem : stocks) {
            try {
                Stock stock = (Stock) listItem;
                stock.chartsLoaded = false;
            } catch (ClassCastException cce) {
                continue;
            }
        }

        // Load latest updates from Yahoo.
        scheduleUpdate(100L);

        // Resume ads.
        resumeAds();

        // Update view stats.
        AnalyticsLogger.logStockListViewed(getStockCount());
    }

    /**
     * Only sets the flag; the write happens in saveStockData on the next stop.
     */
    public void markDirty() {
        saveNeeded = true;
    }

    /**
     * Returns false for an unknown item id so the caller can handle it. A sort reorders stocks
     * itself and resets the displayed list to all of it, so any active search filter is dropped.
     */
    public boolean onSortSelected(int itemId) {
        Comparator<ListItem> comparator;

        if (itemId == R.id.popup_biggest_gainers_pct) {
            comparator = new PercentDescComparator();
        } else if (itemId == R.id.popup_biggest_losers_pct) {
            comparator = new PercentAscComparator();
        } else if (itemId == R.id.popup_name_az) {
            comparator = new NameAscComparator();
        } else if (itemId == R.id.popup_name_za) {
            comparator = new NameDescComparator();
        } else {
            return false;
        }

        // Highlighted rows are cleared because sorting moves rows to new positions.
        this.stockAdapter.markedItems.clear();// Reset the highlighted stock items.
        Collections.sort(stocks, comparator);
        replaceListItems(stocks);
        refreshList();
        markDirty();

        // The analytics label is picked from the same ids as the comparator; "Unknown" plus the id
        // is unreachable after the early return.
        AnalyticsLogger.logStockListSort((itemId == R.id.popup_biggest_gainers_pct ? "Sort Biggest Gainers (%)" :
                itemId == R.id.popup_biggest_losers_pct ? "Sort Biggest Losers (%)" :
                        itemId == R.id.popup_name_az ? "A - Z" :
                                itemId == R.id.popup_name_za ? "Z - A" : "Unknown " + itemId));
        return true;
    }

    /**
     * Drag is allowed only for the full list. For a non-empty query, Filter runs performFiltering
     * on a worker thread and publishResults on the main thread.
     */
    public void onQueryChanged(CharSequence queryString) {
        // Don't filter for empty queries.
        if (queryString == null || StringUtils.isEmpty(queryString.toString())) {
            // Restore the full list when the user clears the search text.
            this.stockAdapter.markedItems.clear();
            replaceListItems(stocks);
            refreshList();
            stockAdapter.setDragEnabled(true);
        } else {
            stockAdapter.setDragEnabled(false);
            getFilter().filter(queryString); // Kick off filter in background.
        }
    }

    /**
     * Saving here covers every exit path after which the fragment may not come back.
     */
    @Override
    public void onStop() {
        saveStockData();
        super.onStop();
    }

    /**
     * Opens the database and loads the saved list, then seeds defaults if it is empty. It applies
     * the preferences and arranges for the row height to be measured after layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = requireActivity();
        // Created here and closed in onDestroy.
        database = new StockInfoDatabaseHelper(activity);
        loadStocksFromDatabase();

        // Default symbols come from the launching intent's country code, or an empty code when
        // there are no extras. They are marked dirty so they are saved even if the user changes
        // nothing.
        if (getStockCount() <= 0) {
            // Default to the symbols for the given country.
            Bundle extras = activity.getIntent().getExtras();
            String country = extras != null ? extras.getString("CountryCode") : "";

            for (ExchangeSymbol exchangeSymbol : ExchangeLookup.getSymbols(country)) {
                stocks.add(new Stock(activity, exchangeSymbol.exchange, exchangeSymbol.symbol));
            }
            markDirty();
        }

        replaceListItems(stocks);
        refreshList();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean keepScreenOn = prefs.getBoolean(getResources().getString(R.string.pref_keepScreenOn_key), false);
        recyclerView.setKeepScreenOn(keepScreenOn);

        convertZacToZar = prefs.getBoolean(getResources().getString(R.string.pref_zaConvertZAC2ZAR_key), true);

        loadUpdateFrequency();
        loadAutoUpdatePref();

        // Later changes to the keep-screen-on, update interval, chart and rand-conversion
        // preferences arrive in onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Row height is only known after the first layout with at least one child. The listener
        // measures that child and feeds updateRowsPerPage.
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                View v = recyclerView.getChildAt(0);
                if (v != null) {
                    // Measuring with unspecified specs gives the row's natural height, independent
                    // of any constraint the parent set.
                    v.measure(MeasureSpecs.UNSPECIFIED_SPEC, MeasureSpecs.UNSPECIFIED_SPEC);// Measure to get the row height.
                    int stockHeight = v.getMeasuredHeight();
                    updateRowsPerPage(stockHeight);
                    // The listener removes itself only after a positive height. If there are no
                    // rows or they measure zero, it keeps trying on later layouts.
                    if (stockHeight > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    // Callback if price alerts are set.
    @Override
    public void onPriceAlertsSet(int position, boolean enableHigh, float priceHigh, boolean enableLow, float priceLow) {
        // position indexes stocks, as sent by OnSetPriceAlert.
        Assertions.assertTrue(position < stocks.size());
        Stock stock = stocks.get(position);

        StringBuilder sb = new StringBuilder();
        if (enableHigh) {
            final float price = stock.price;
            // Percent distance from the current price for the analytics text. With price 50, high
            // 55 and low 45 the text is ": H(10.0%) L(-10.0%)"; disabled sides show "(-)".
            float percent = (priceHigh - price) / price * 100.0f;
            sb.append(String.format(": H(%.1f%%)", percent));
        } else {
            sb.append(": H(-)");
        }

        if (enableLow) {
            final float price = stock.price;
            float percent = (priceLow - price) / price * 100.0f;
            sb.append(String.format(" L(%.1f%%)", percent));
        } else {
            sb.append(" L(-)");
        }

        AnalyticsLogger.logSetPriceAlerts(StockFormatter.format(stock), sb.toString());

        // Update stock object.
        stock.alertHighEnabled = enableHigh;
        stock.alertHighPrice = priceHigh;
        stock.alertLowEnabled = enableLow;
        stock.alertLowPrice = priceLow;

        // The new alert values are also picked up by saveStockData on the next stop, through
        // markDirty.
        stockAdapter.notifyDataSetChanged();
        markDirty();
    }

    // Callback if ad was loaded.
    @Override
    public void onAdLoaded(AdBanner banner) {
        // The banner's row is redrawn now that its content is ready; the ad type only picks the
        // analytics event.
        int index = listItems.indexOf(banner);
        stockAdapter.notifyItemChanged(index);

        if (banner instanceof AdMobBanner)
            AnalyticsLogger.logAdBannerLoaded("AdMob");
        else if (banner instanceof AdMobNativeAd)
            AnalyticsLogger.logAdNativeLoaded();
        else if (banner instanceof AmazonAdBanner)
            AnalyticsLogger.logAdBannerLoaded("AmazonAps");
        else
            Assertions.failWithMessage("AdEventLoaded: Unknown ad type");
    }

    // Callback if ad failed to load.
    @Override
    public void onAdFailedToLoad(AdBanner banner, String errorReason) {
        // The row is redrawn so the adapter can render the failed state; the type picks the
        // analytics label.
        int index = listItems.indexOf(banner);
        stockAdapter.notifyItemChanged(index);

        if (banner instanceof AdMobBanner)
            AnalyticsLogger.logAdBannerFailedToLoad("AdMob", errorReason);
        else if (banner instanceof AdMobNativeAd)
            AnalyticsLogger.logAdNativeFailedToLoad(errorReason);
        else if (banner instanceof AmazonAdBanner)
            AnalyticsLogger.logAdBannerFailedToLoad("AmazonAps", errorReason);
        else
            Assertions.failWithMessage("AdEventFailedLoad: Unknown ad type");
    }

    // Get the filter currently set on the stock list.
    @Override
    public Filter getFilter() {
        // Always returns the same filter instance.
        return filter;
    }

    // Share a buy or sell message for the stock.
    @Override
    public void onShareOptionSelected(int position, boolean buySelection) {
        // Builds a share message from the stock's latest quote and hands it to the system chooser.
        // Currencies allow only the buy (exchange) path.
        Assertions.assertTrue(position < stocks.size());
        Stock stock = stocks.get(position);

        StringBuilder sbFullName = new StringBuilder();
        StringBuilder sbSymbolInfo = new StringBuilder();
        StringBuilder sbPriceChange = new StringBuilder();
        StringBuilder sbPercentChange = new StringBuilder();
        // A zero or positive change gets an explicit "+"; negative values already carry their
        // minus sign. The same prefix is used for the percent.
        String pricePrefix = stock.change >= 0.0f ? "+" : "";
        String formattedPrice = "";

        // Currencies use more decimals: price 4, change 5, percent 3, with the percent wrapped in
        // its own parentheses. Stocks use 2 decimals throughout and add the exchange and base
        // symbol after the name.
        if (stock.isCurrency) {
            Assertions.assertTrue(buySelection);
            sbFullName.append(stock.fullName);
            formattedPrice = String.format("%.4f", stock.price);
            sbPriceChange.append(pricePrefix);
            sbPriceChange.append(String.format("%.5f", stock.change));
            sbPercentChange.append("(");
            sbPercentChange.append(pricePrefix);
            sbPercentChange.append(String.format("%.3f", stock.changePercent));
            sbPercentChange.append("%)");
        } else {
            sbFullName.append(stock.fullName);
            sbSymbolInfo.append(" (");
            sbSymbolInfo.append(stock.exchangeName);
            sbSymbolInfo.append(":");
            sbSymbolInfo.append(stock.baseSymbol);
            sbSymbolInfo.append(")");
            formattedPrice = String.format("%.2f", stock.price);
            sbPriceChange.append(pricePrefix);
            sbPriceChange.append(String.format("%.2f", stock.change));
            sbPercentChange.append(pricePrefix);
            sbPercentChange.append(String.format("%.2f", stock.changePercent));
            sbPercentChange.append("%");
        }

        // Intentions.
        StringBuilder sbSubject = new StringBuilder();
        StringBuilder sbBody = new StringBuilder();

        if (buySelection) {
            if (stock.isCurrency) {
                sbSubject.append("Exchange ");
                sbSubject.append(sbFullName.toString());
                sbSubject.append("!");
                sbBody.append("Exchange ");
            } else {
                sbSubject.append("Buy shares of ");
                sbSubject.append(sbFullName.toString());
                sbSubject.append("!");
                sbBody.append("Buy ");
            }
        } else {
            sbSubject.append("Sell your shares of ");
            sbSubject.append(sbFullName.toString());
            sbSubject.append("!");
            sbBody.append("Sell ");
        }

        // Body shape, traced for a stock with price 123.456, change 1.2 and 0.98 percent: "Buy
        // Name (EX:SYM).\nCurrent price 123.46 (+1.20, +0.98%).\nGet QuickStocks: " followed by
        // the store link.
        sbBody.append(sbFullName.toString());
        sbBody.append(sbSymbolInfo.toString());
        sbBody.append(".\nCurrent price ");
        sbBody.append(formattedPrice);
        sbBody.append(" (");
        sbBody.append(sbPriceChange.toString());
        sbBody.append(", ");
        sbBody.append(sbPercentChange.toString());
        sbBody.append(")");
        sbBody.append(".\nGet QuickStocks");
        sbBody.append(": ");
        sbBody.append(getString(R.string.share_buysell_shortstorelink));
        // The share is logged only when the helper reports that it launched.
        if (ShareHelper.share(getActivity(), getResources().getText(R.string.title_intentchooser_share_stock), sbSubject, sbBody, false)) {
            AnalyticsLogger.logShareItem(buySelection ? "Share Buy Stock" : "Share Sell Stock", StockFormatter.format(stock));
        }
    }

    // Callback when the ad was clicked open.
    @Override
    public void onAdOpened(AdBanner banner) {
        // Only logs the click, split by ad type.
        if (banner instanceof AdMobBanner)
            AnalyticsLogger.logAdBannerClicked("AdMob");
        else if (banner instanceof AdMobNativeAd)
            AnalyticsLogger.logAdNativeClicked();
        else if (banner instanceof AmazonAdBanner)
            AnalyticsLogger.logAdBannerClicked("AmazonAps");
        else
            Assertions.failWithMessage("AdEventClicked: Unknown ad type");
    }

    // Callback when shared preferences change.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each known key updates only its own setting. A new update interval takes effect at the
        // next scheduleUpdate, and the rand conversion with the next batch of tasks.
        if (key.equals(getResources().getString(R.string.pref_keepScreenOn_key))) {
            boolean keepOn = prefs.getBoolean(key, false);
            recyclerView.setKeepScreenOn(keepOn);
        } else if (key.equals(getResources().getString(R.string.pref_updateFrequency_key))) {
            loadUpdateFrequency();
        } else if (key.equals(getResources().getString(R.string.pref_autoupdateCharts_key))) {
            loadAutoUpdatePref();
        } else if (key.equals(getResources().getString(R.string.pref_zaConvertZAC2ZAR_key))) {
            convertZacToZar = prefs.getBoolean(key, true);
        }
    }

    // Callback when a timespan is selected.
    @Override
    public void onTimespanSelected(int position, int selectionIndex) {
        // selectionIndex is an ordinal into ChartTimespan.values(), so the dialog's order must
        // match the enum's order.
        ChartTimespan timespan = ChartTimespan.values()[selectionIndex];
        setChartTimespan(position, timespan);
    }

    // Callback when the ad made an impression.
    @Override
    public void onAdImpression(AdBanner banner) {
        // Only logs the impression, split by ad type.
        if (banner instanceof AdMobBanner)
            AnalyticsLogger.logAdBannerImpression("AdMob");
        else if (banner instanceof AdMobNativeAd)
            AnalyticsLogger.logAdNativeImpression();
        else if (banner instanceof AmazonAdBanner)
            AnalyticsLogger.logAdBannerImpression("AmazonAps");
        else
            Assertions.failWithMessage("AdEventClicked: Unknown ad type");
    }

    // Add a stock to the local stock list. Makes no server requests.
    public void addStock(String exchange, String symbol, String fullName) {
        // Added to both lists, so the new row is shown even while a filter is active. Its quote
        // arrives in a later update round.
        Activity activity = getActivity();
        Stock stock = new Stock(activity, exchange, symbol, fullName);
        stocks.add(stock);
        listItems.add(stock);
        refreshList();
        markDirty();
    }

    /**
     * Purchase results need no handling here.
     */
    @Override
    public void onPurchaseResult(PurchaseResult result) {
    }

    /**
     * Records the subscription state and refreshes the list so ads are added or removed.
     * Subscribed means the query returned OK and a subscription was found among the stamps.
     */
    @Override
    public void onEntitlementsResult(EntitlementsResult result, Set<FlaggedStamp> flaggedStamps, String jsonData) {
        boolean verified = result.status == EntitlementsResult.SubscriptionsStatus.OK;
        boolean subscribed = verified;
        if (verified) {
            subscribed = SubscriptionUtils.findSubscription(flaggedStamps) != null;
        }
        SubscriptionState.setSubscribed(subscribed);
        refreshList();

        String verifyResult = verified ? "Success" : "Failed";
        AnalyticsLogger.logEntitlementQuery(verifyResult, result.message);

        // Verification outcome is logged only when there are stamps. A null jsonData on success is
        // logged as remote verification; otherwise the data is logged as verified locally.
        if (flaggedStamps != null && !flaggedStamps.isEmpty()) {
            if (result.status == EntitlementsResult.SubscriptionsStatus.OK) {
                if (jsonData == null) {
                    AnalyticsLogger.logRemoteVerificationSuccess();
                } else {
                    AnalyticsLogger.logVerifiedLocally(jsonData);
                }
            } else if (result.status == EntitlementsResult.SubscriptionsStatus.VERIFICATION_FAILED) {
                AnalyticsLogger.logRemoteVerificationFailed(result.message);
            }
        }
    }

    /**
     * Product info needs no handling here.
     */
    @Override
    public void onProductInfo(PurchasesResult purchasesResult, Map<String, TextHolder> map) {
    }


    /**
     * Starts one fetch per index into stocks and returns the tasks that were started. It returns
     * an empty list for no indices, a detached fragment or an empty watch list. Non-visible tasks
     * leave the footer alone.
     */
    public ArrayList<QuoteFetchTask> startQuoteTasks(boolean isForNonVisible, ArrayList<Integer> indices) {
        ArrayList<QuoteFetchTask> pendingTaskList = new ArrayList<>();

        if (indices.size() < 1)
            return pendingTaskList;

        // A detached fragment has no activity, so nothing is fetched.
        Activity activity = getActivity();
        if (activity == null)
            return pendingTaskList;

        TextView messageTextView = activity.findViewById(R.id.stocklist_footer_message);

        // Empty stock list.
        if (getStockCount() < 1) {
            // The footer is cleared when there is nothing to update.
            messageTextView.setText("");
            return pendingTaskList;
        }

        StringBuilder builder;
        QuoteFetchTask task;
        Stock stock;
        for (int idx : indices) {
            if (idx >= stocks.size())// The list may have shrunk since the indices were built.
            {
                continue;
            }

            stock = stocks.get(idx);
            // Each stock gets its own request URL for price, summary and key statistics modules,
            // built from the stock's encoded code.
            builder = new StringBuilder("https://mobile-query")
                    .append(".finance.yahoo.com/v10/finance/quoteSummary/")
                    .append(stock.encodedCode)
                    .append("?modules=price,summaryDetail,defaultKeyStatistics");

            // If the pool rejects a task, the rest of this batch is skipped and the event is
            // logged. Tasks started so far remain in the returned list.
            try {
                task = new QuoteFetchTask(convertZacToZar, isForNonVisible, stock.getType(), stock.getCode(), builder.toString());
                task.executeOnExecutor(executor);
            } catch (RejectedExecutionException rex) {
                AnalyticsLogger.logStockUpdateThreadPoolFull(rex.toString());
                break;
            }

            pendingTaskList.add(task);
        }

        // Only show the update footer message for visible stocks.
        if (!isForNonVisible && pendingTaskList.size() > 0)
            messageTextView.setText("Updating...");
        // The caller stores this list as its pending set for cancellation and for the last-task
        // check.
        return pendingTaskList;
    }

    // Comparator for descending alphabetical sort of stock name.
    private static class NameDescComparator implements Comparator<ListItem> {
        /**
         * Reverses the ascending case-insensitive name order. Pairs involving a non-Stock compare
         * equal.
         */
        @Override
        public int compare(ListItem listItemLeft, ListItem listItemRight) {
            // Names are upper-cased before comparing, so case does not affect order; the
            // comparison is otherwise by character code, not locale.
            if (listItemLeft instanceof Stock && listItemRight instanceof Stock) {
                return -((Stock) listItemLeft).fullName.toUpperCase().compareTo(((Stock) listItemRight).fullName.toUpperCase());
            }
            return 0;
        }
    }

    // Comparator for ascending alphabetical sort of stock name.
    private static class NameAscComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem listItemLeft, ListItem listItemRight) {
            if (listItemLeft instanceof Stock && listItemRight instanceof Stock) {
                return ((Stock) listItemLeft).fullName.toUpperCase().compareTo(((Stock) listItemRight).fullName.toUpperCase());
            }
            return 0;
        }
    }

    // Comparator for ascending sort of stock percent change.
    private static class PercentAscComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem listItemLeft, ListItem listItemRight) {
            if (listItemLeft instanceof Stock && listItemRight instanceof Stock) {
                return Float.compare(((Stock) listItemLeft).changePercent, ((Stock) listItemRight).changePercent);
            }
            return 0;
        }
    }

    // Comparator for descending sort of stock percent change.
    private static class PercentDescComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem listItemLeft, ListItem listItemRight) {
            if (listItemLeft instanceof Stock && listItemRight instanceof Stock) {
                // Arguments are swapped relative to PercentAscComparator, so larger percent
                // changes come first.
                return Float.compare(((Stock) listItemRight).changePercent, ((Stock) listItemLeft).changePercent);
            }
            return 0;
        }
    }

    /**
     * Case-insensitive substring search over base symbols and full names of the full list. Results
     * replace the displayed rows.
     */
    private class StockFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Empty queries never reach here because onQueryChanged handles them directly.
            Assertions.assertTrue(constraint != null && !StringUtils.isEmpty(constraint.toString()));

            CharSequence filter = constraint.toString().toLowerCase();
            ArrayList<Stock> matches = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            // The match list is passed as the result values; publishResults reads only those
            // values.
            filterResults.count = 1;
            filterResults.values = matches;

            Stock stock;
            for (int i = 0; i < stocks.size(); i++) {
                stock = stocks.get(i);

                // Match label or name containing the filter.
                if (stock.baseSymbol.toLowerCase().contains(filter) || stock.fullName.toLowerCase().contains(filter)) {
                    // A query of "inc" matches any stock whose lower-cased name contains "inc", or
                    // whose symbol does.
                    matches.add(stock);
                }
            }

            // Logs the raw query text and the number of matches.
            AnalyticsLogger.logStockSearchFoundMatches(constraint.toString(), matches.size());
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; highlights are cleared because row positions change, and
            // refreshList re-spaces ads for the smaller list.
            ArrayList<Stock> filteredStocks = (ArrayList<Stock>) results.values;
            stockAdapter.markedItems.clear();
            replaceListItems(filteredStocks);
            refreshList();
        }
    }

    // Class for fetching quotes on visible and non-visible stocks.
    private class QuoteFetchTask extends AsyncTask<Void, Void, Stock> {
        /**
         * Exchange and symbol identify which stocks the result updates; url is the request
         * address.
         */
        String exchange, symbol, url;
        boolean convertZacToZar;
        boolean nonVisible;

        /**
         * Settings are captured when the task is built, so a preference change mid-round does not
         * alter running tasks.
         */
        QuoteFetchTask(boolean doConvertZacToZar, boolean isNonVisible, String mexchange, String msymbol, String iurl) {
            super();
            convertZacToZar = doConvertZacToZar;
            nonVisible = isNonVisible;
            exchange = mexchange;
            symbol = msymbol;
            url = iurl;
        }

        /**
         * Runs on a pool thread and returns a freshly parsed Stock, or null on any network, server
         * or parse failure. Null results leave the stored stock unchanged in onPostExecute.
         */
        @Override
        protected Stock doInBackground(Void... inparms) {
            Stock stock = null;
            Activity activity = getActivity();
            // The application object is only reachable while the fragment is attached; without it
            // nothing is fetched.
            QuickStocksApp app = activity != null ? (QuickStocksApp) activity.getApplication() : null;

            if (app == null)
                return null;

            String result;

            try {
                // The address passes through the rewrite helper before opening, and the connection
                // is wrapped for performance tracing with caching disabled.
                URL myURL = new URL(VolleySingleton.rewriteUrl(url));
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myURL.openConnection());
                connection.setUseCaches(false);
                InputStream in = new BufferedInputStream(connection.getInputStream());
                result = StreamUtils.readStreamToString(in);
                in.close();
                connection.disconnect();
            } catch (FileNotFoundException fnf) {
                AnalyticsLogger.logStockUpdateConnectionError(exchange, symbol, url, fnf);
                return null;
            } catch (MalformedURLException murl) {
                AnalyticsLogger.logStockUpdateConnectionError(exchange, symbol, url, murl);
                return null;
            } catch (InterruptedIOException ioex) {
                // Task was cancelled. Don't log this.
                return null;
            } catch (IOException ioex) {
                AnalyticsLogger.logStockUpdateConnectionError(exchange, symbol, url, ioex);
                return null;
            } catch (Exception ex) {
                AnalyticsLogger.logStockUpdateConnectionError(exchange, symbol, url, ex);
                return null;
            }

            // Cancel if task no longer needed by the activity.
            if (isCancelled())
                return null;

            // Bodies shorter than 3 characters are logged and dropped.
            if (result.length() < 3) {
                AnalyticsLogger.logStockUpdateError(exchange, symbol, url, "HttpResultLength < 3", result);
                return null;
            }

            try {
                JSONObject fullObject = new JSONObject(result);
                JSONObject dataObject = fullObject.getJSONObject("quoteSummary");
                // A present error field counts only when it is a non-empty string other than
                // "null".
                if (dataObject.has("error")) {
                    String error = dataObject.getString("error");
                    if (error != null && !error.contentEquals("null") && !error.isEmpty()) {
                        AnalyticsLogger.logStockUpdateError(exchange, symbol, url, "Server returned error", error);
                        return null;
                    }
                }

                // Each entry in the result array builds a new Stock, so with more than one entry
                // the last one is returned.
                JSONArray results = dataObject.getJSONArray("result");

                // Floor to 12:00 AM for date only display.
                Calendar calendar = Calendar.getInstance();
                // Today at local midnight; quotes older than this show a date and newer ones a
                // clock time.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                JSONObject dataRow, priceRow, defaultKeyStatsRow, summaryRow;
                for (int i = 0; i < results.length(); i++) {
                    dataRow = results.getJSONObject(i);
                    priceRow = dataRow.getJSONObject("price");
                    // Summary and statistics modules are optional; when missing they stay null and
                    // their fields are left unset.
                    defaultKeyStatsRow = summaryRow = null;
                    try {
                        summaryRow = dataRow.getJSONObject("summaryDetail");
                    } catch (JSONException jsonex) {
                    }

                    try {
                        defaultKeyStatsRow = dataRow.getJSONObject("defaultKeyStatistics");
                    } catch (JSONException jsonex) {
                    }

                    String name = null;
                    try {
                        // Falls back to the short name when the long name is missing or the
                        // literal "null".
                        name = priceRow.getString("longName");
                        if (name == null || name.contentEquals("null"))
                            name = priceRow.getString("shortName");
                    } catch (JSONException jsonex) {
                    }
                    name = HtmlText.decodeHtml(name);
                    // HTML entities are decoded first, then a missing name becomes an empty
                    // string.
                    name = name != null ? name : ""; // Stock names sometimes come back null.
                    // Built without a context, since only the values are used when merged into the
                    // stored stock.
                    stock = new Stock(null, exchange, symbol, name);

                    // Parse price.
                    try {
                        // Each numeric field is read from its "raw" member; a missing field or bad
                        // number becomes 0 instead of failing the quote.
                        stock.price = Float.parseFloat(priceRow.getJSONObject("regularMarketPrice").getString("raw"));
                    } catch (JSONException | NumberFormatException ex) {
                        stock.price = 0f;
                    }

                    // Parse change.
                    try {
                        stock.change = Float.parseFloat(priceRow.getJSONObject("regularMarketChange").getString("raw"));
                    } catch (JSONException | NumberFormatException ex) {
                        stock.change = 0f;
                    }

                    // Parse percent change.
                    try {
                        // The server's change percent is a fraction, so 0.0123 becomes 1.23.
                        stock.changePercent = Float.parseFloat(priceRow.getJSONObject("regularMarketChangePercent").getString("raw")) * 100f;
                    } catch (JSONException | NumberFormatException ex) {
                        stock.changePercent = 0f;
                    }

                    // Parse the time.
                    try {
                        Calendar quoteTime = Calendar.getInstance();

                        // For a quote from before today's midnight, June 16 gives "6/16", since
                        // Calendar.MONTH is zero-based. Otherwise the time is formatted as hour,
                        // minute, AM or PM and zone.
                        long timestamp = priceRow.getLong("regularMarketTime") * 1000L; // Server time is in seconds.
                        quoteTime.setTimeInMillis(timestamp);
                        if (quoteTime.before(calendar)) {
                            // Date, e.g. 6/16
                            stock.time = (quoteTime.get(Calendar.MONTH) + 1) + "/" + quoteTime.get(Calendar.DAY_OF_MONTH);
                        } else {
                            // Time, e.g. 12:56 PM EST
                            try {
                                // An AssertionError from formatting is caught and the time is left
                                // unset.
                                SimpleDateFormat format = new SimpleDateFormat("hh:mm a z");
                                stock.time = format.format(quoteTime.getTime());
                            } catch (AssertionError ae) {
                                // Ignore time zone formatting failures.
                            }
                        }
                    } catch (JSONException ex) {
                    }

                    // Day low.
                    try {
                        stock.dayLow = Float.parseFloat(priceRow.getJSONObject("regularMarketDayLow").getString("raw"));
                    } catch (JSONException | NumberFormatException ex) {
                        stock.dayLow = 0;
                    }

                    // Day high.
                    try {
                        stock.dayHigh = Float.parseFloat(priceRow.getJSONObject("regularMarketDayHigh").getString("raw"));
                    } catch (JSONException | NumberFormatException ex) {
                        stock.dayHigh = 0;
                    }

                    if (summaryRow != null) {
                        // 52 week low.
                        try {
                            stock.yearLow = Float.parseFloat(summaryRow.getJSONObject("fiftyTwoWeekLow").getString("raw"));
                        } catch (JSONException | NumberFormatException ex) {
                            stock.yearLow = 0;
                        }

                        // 52 week high.
                        try {
                            stock.yearHigh = Float.parseFloat(summaryRow.getJSONObject("fiftyTwoWeekHigh").getString("raw"));
                        } catch (JSONException | NumberFormatException ex) {
                            stock.yearHigh = 0;
                        }

                        // Trailing P/E.
                        try {
                            stock.trailingPE = Float.parseFloat(summaryRow.getJSONObject("trailingPE").getString("raw"));
                        } catch (JSONException | NumberFormatException ex) {
                            stock.trailingPE = 0;
                        }

                        // Dividend rate.
                        try {
                            stock.dividendRate = Float.parseFloat(summaryRow.getJSONObject("dividendRate").getString("raw"));
                        } catch (JSONException | NumberFormatException ex) {
                            stock.dividendRate = 0;
                        }

                        // Dividend yield, falling back to yield.
                        try {
                            // Uses dividendYield when its raw value is non-empty, otherwise yield;
                            // both are fractions scaled to percent, so 0.025 becomes 2.5.
                            String fraction = summaryRow.getJSONObject("dividendYield").optString("raw");
                            if (!StringUtils.isEmpty(fraction))
                                stock.dividendYield = Float.parseFloat(fraction) * 100.0f;
                            else {
                                stock.dividendYield = Float.parseFloat(summaryRow.getJSONObject("yield").optString("raw")) * 100.0f;
                            }
                        } catch (JSONException | NumberFormatException ex) {
                            stock.dividendYield = 0;
                        }
                    }

                    // Johannesburg quotes in South African cents (ZAc) are shown in rand when the
                    // setting is on: price, change, day and 52 week low/high.
                    if (convertZacToZar && "ZAc".equals(priceRow.optString("currency"))) {
                        // A price of 12345 cents becomes 123.45. Change percent is a ratio and is
                        // left as is.
                        stock.price /= 100f;
                        stock.change /= 100f;
                        stock.dayLow /= 100f;
                        stock.dayHigh /= 100f;
                        stock.yearLow /= 100f;
                        stock.yearHigh /= 100f;
                    }

                    // Trailing EPS.
                    if (defaultKeyStatsRow != null) {
                        try {
                            stock.trailingEps = Float.parseFloat(defaultKeyStatsRow.getJSONObject("trailingEps").getString("raw"));
                        } catch (JSONException | NumberFormatException ex) {
                            stock.trailingEps = 0;
                        }
                    }

                    // Volume.
                    try {
                        // Volumes are kept as the raw strings, not parsed; missing fields are left
                        // unset.
                        stock.volume = priceRow.getJSONObject("regularMarketVolume").getString("raw");
                    } catch (JSONException ex) {
                    }

                    // Average daily volume over 3 months.
                    try {
                        stock.averageVolume3Month = priceRow.getJSONObject("averageDailyVolume3Month").getString("raw");
                    } catch (JSONException ex) {
                    }
                }
            } catch (JSONException jex) {
                AnalyticsLogger.logStockUpdateError(exchange, symbol, url, "JSONException", jex.toString());
                return null;
            }

            // Null when the result array was empty.
            return stock;
        }

        /**
         * Adds nothing to the base behaviour; cancelled tasks end here instead of in
         * onPostExecute.
         */
        @Override
        protected void onCancelled(Stock value) {
            super.onCancelled(value);
        }

        /**
         * Runs on the main thread. It merges the quote into every stock with the same exchange and
         * code and redraws those rows if shown. The last visible task then ends the round.
         */
        @Override
        protected void onPostExecute(Stock value) {
            Activity activity = getActivity();// Can be null so we need to account for this here.
            if (activity == null)
                return;

            // Update stock and notify changes.
            if (value != null) {
                // Matching by "type:code" instead of index keeps this correct even if the list was
                // reordered, filtered or shrunk while the fetch ran.
                String testKey = value.getType() + ":" + value.getCode();
                for (Stock stock : stocks) {
                    String curKey = stock.getType() + ":" + stock.getCode();
                    if (curKey.contentEquals(testKey)) {
                        // The nonVisible flag is passed to copyFrom together with the new values.
                        stock.copyFrom(value, nonVisible);
                        int index = listItems.indexOf(stock);
                        if (index >= 0)
                            stockAdapter.notifyItemChanged(index);
                    }
                }
            }

            // Check to see if we are the last task.
            boolean isLastTask = true;
            // During onPostExecute this task's own status is not yet FINISHED, so it is excluded
            // explicitly; otherwise no task would ever see itself as last.
            ArrayList<QuoteFetchTask> targetList = nonVisible ? pendingNonVisibleTasks : pendingVisibleTasks;
            for (QuoteFetchTask task : targetList) {
                // A cancelled task that has not finished still counts as pending here.
                if (task != this && task.getStatus() != Status.FINISHED) {
                    isLastTask = false;
                    break;
                }
            }

            // Only update the footer if we are the last task.
            if (isLastTask && !nonVisible) {
                // Only the visible pass drives the loop: it clears the footer, resets movement
                // markers a second later, and queues the next round. If the last visible task
                // fails its quote, the round still ends and reschedules here.
                TextView messageTextView = activity.findViewById(R.id.stocklist_footer_message);
                messageTextView.setText("");
                delayedHandler.postDelayed(resetStateRunnable, 1000);
                scheduleUpdate(updateFrequency);// Refresh after the update interval.
            }
        }
    }
}
