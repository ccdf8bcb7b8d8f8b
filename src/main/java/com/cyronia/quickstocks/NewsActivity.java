/*
 * Shows a news list for one symbol passed in the launching intent, opens tapped articles in an
 * embedded WebView, and remembers which articles were read. onCreate reads the intent extras,
 * prunes week-old read records from a local database and loads the rest into memory; onResume then
 * fetches news whenever the list is showing and marks each item read against those records.
 * Tapping an item flags it read and swaps the list for the WebView, back or the toolbar arrow
 * swaps back, and onStop hands the read list to a service to be saved. A trigger fixed in onCreate
 * decides whether unsubscribed users see a subscription prompt on resume, a prompt on opening an
 * article, or an interstitial ad loaded on resume and shown on leaving.
 */
package com.cyronia.quickstocks;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.SDKUtilities;
import com.android.volley.VolleyError;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import app.admob.AdRequestFactory;
import app.analytics.AnalyticsLogger;
import app.aps.ApsErrorMapper;
import app.database.ReadNewsDatabaseHelper;
import app.feed.NewsItem;
import app.feed.NewsListener;
import newsalternate.AlternateNewsSource;
import newsdefault.DefaultNewsSource;
import app.news.NewsRepository;
import app.text.StringUtils;
import app.util2.Assertions;
import app.util2.RandomSource;
import app.news.NewsAvailability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class NewsActivity extends AppCompatActivity
{
    /**
     * Where the subscription block applies: BL_RESUME prompts in onResume, BL_ARTICLE_OPEN prompts
     * when an article with a URL is tapped, and BL_SHOW_AD_ON_EXIT loads an interstitial in
     * onResume, by chance, and shows it on back; in every case only for users who are not
     * subscribed.
     */
    public enum UpsellTrigger { BL_RESUME, BL_ARTICLE_OPEN, BL_SHOW_AD_ON_EXIT }

    //==========================================================================================
    //!!  Instance Data
    //==========================================================================================
    private RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected NewsListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;
    private LinearLayout mWebViewLayout;
    private ProgressBar mProgressBar;
    private TextView mWarningText1;
    private TextView mWarningText2;
    private LinearLayout mWarningLayout;

    private String mSymbol;
    /**
     * Passed to the news fetcher and used in analytics labels, while mSymbol keys the read-article
     * rows in the database.
     */
    private String mUrlEncodedSymbol;
    private String mFullName;
    private String mExchange;
    private boolean mIsCurrency; //  Flag to signal requested symbol is a currency pair
    /**
     * Filled in place by onNews and indexed by adapter position in OnNewsArticleClicked, so
     * positions must match the order shown.
     */
    private ArrayList<NewsItem> mNewsItems = new ArrayList<>();
    /**
     * Read records for this exchange and symbol: those loaded from the database in onCreate plus
     * every article opened since, all written back in onStop.
     */
    private ArrayList<ReadArticle> mReadArticles = new ArrayList<>();
    /**
     * Set only when a new article is opened, so onStop starts the save service only if something
     * changed.
     */
    private boolean mReadArticlesDirty = false;
    /**
     * Placeholder shown when a fetch returns nothing; showExitInterstitial compares against it by
     * identity to tell an empty list from real news.
     */
    private NewsItem mNoNewsItem;
    /**
     * Read once at the end of onCreate and not changed afterwards, so every lifecycle step sees
     * the same trigger.
     */
    private UpsellTrigger upsellTrigger;
    /**
     * Built on first use and kept, so repeated resumes reuse one dialog instead of stacking new
     * ones.
     */
    private AlertDialog mUpsellAlertDialog;
    private int mNewsSource;

    /**
     * When true, interstitials are loaded only through the Amazon APS path, otherwise through
     * AdMob.
     */
    private boolean mAmazonApsOnly;
    /**
     * Non-null only between a successful AdMob load and that ad being dismissed or failing to
     * show; the load method uses this to skip a second request.
     */
    private InterstitialAd mAdMobInterstitial;
    /**
     * Set as soon as a bid arrives, before fetchAd finishes, and cleared if rendering the bid
     * fails.
     */
    private DTBAdInterstitial   mAmazonApsInterstitial;

    private ReadNewsDatabaseHelper mDatabaseHelper = null;


    //==========================================================================================
    //!!  Data Structures
    //==========================================================================================
    public static class ReadArticle
    {
        /**
         * One opened article, keyed by URL; the timestamp is the article's own timestamp, which
         * the weekly prune compares against.
         */
        public ReadArticle( String url, long timestamp)
        {
            this.url = url;
            this.timestamp = timestamp;
        }

        public String url;
        public long timestamp;
    }

    /**
     * A news source of 1 selects AlternateNewsSource, 2 selects NewsRepository, and any other
     * value selects DefaultNewsSource.
     */
    private void loadNews( Context context, String fullname, String exchangename, String symbol, boolean iscurrency, String urlencodedsymbol )
    {
        // Skipping the fetch still clears the spinner, since onResume turns it on before calling
        // here.
        if( !NewsAvailability.isAvailable(fullname,exchangename,symbol,urlencodedsymbol) ) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        //  Pick the fetcher for the configured news source
        (mNewsSource != 1 ? mNewsSource != 2 ? new DefaultNewsSource() : new NewsRepository() : new AlternateNewsSource())
                .loadNews(context, fullname, exchangename, urlencodedsymbol, iscurrency, new NewsListener() {
            // A failed fetch keeps the current list as it is and only stops the spinner and logs
            // the exchange:symbol pair.
            @Override
            public void onError(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                AnalyticsLogger.logNewsUpdateError(exchangename + ":" + urlencodedsymbol, error.toString());
            }

            @Override
            public void onNews(ArrayList<NewsItem> newsItems ) {
                mNewsItems.clear();
                // Null and empty results both become a one-item list holding the no-news
                // placeholder, which has an empty URL and so cannot be opened.
                if (newsItems == null || newsItems.size() == 0) {
                    mNewsItems.add(mNoNewsItem);
                    AnalyticsLogger.logNewsNoNews(exchangename + ":" + urlencodedsymbol);
                } else {
                    mNewsItems.addAll(newsItems);
                    // Sorting happens before read flags are set so the flags follow the items into
                    // their final positions.
                    NewsItem.sortNewsItems(mNewsItems);
                    for( NewsItem newsItem : mNewsItems )
                        newsItem.read = isArticleRead(newsItem);
                }
                mAdapter.refresh();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } );
    }

    /**
     * Linear scan over all read records comparing URLs exactly; an article counts as read if any
     * record has the same URL, whatever its timestamp.
     */
    private boolean isArticleRead( NewsItem newsItem )
    {
        for( ReadArticle ra : mReadArticles )
        {
            if( ra.url.contentEquals(newsItem.url) ) return true;
        }
        return false;
    }


    //==========================================================================================
    //!!  InterstitialAd
    //==========================================================================================
    private void deleteOldReadArticles()
    {
        // Removes read records older than seven days so the table and the in-memory list stay
        // bounded; it runs before loadReadArticles so pruned rows are never loaded.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        long now = new Date().getTime(); //   millis
        // The timestamp column holds NewsItem.timestamp, in milliseconds like the cutoff.
        long oneWeekAgoMillis = now - (7*DateUtils.DAY_IN_MILLIS); //   millis

        // The cutoff is a number built by this method, so it is concatenated directly into the
        // WHERE clause instead of using selection arguments.
        String selection = "timestamp < " + oneWeekAgoMillis;
        db.delete("readnewsarticles", selection, null);
    }

    /**
     * Only preloads an ad; showExitInterstitial shows whichever one is ready when the user leaves.
     */
    private void showInterstitialAd()
    {
        if (mAmazonApsOnly) loadAmazonInterstitial();
        else loadAdMobInterstitial();
    }

    private void loadAdMobInterstitial()
    {
        // An ad already loaded and not yet shown is kept, so repeated resumes do not stack
        // requests.
        if( mAdMobInterstitial != null ) return;

        MobileAds.setAppMuted(true);

        Bundle amazonApsExtras = null;
        String slotId = this.getString(R.string.aps_interstitial_slot_id);
        final AdRequest adMobRequest;
        // With an APS slot configured, the AdMob request carries the APS bid extras through the
        // custom interstitial event; with a blank slot it is a plain AdMob request.
        if (!StringUtils.isBlank(slotId)) {
            amazonApsExtras = DTBAdUtil.createAdMobInterstitialRequestBundle(slotId);
            adMobRequest = AdRequestFactory.createWithCustomEvent(this, Collections.singletonList(mFullName), APSAdMobCustomInterstitialEvent.class, amazonApsExtras);
        } else {
            adMobRequest = AdRequestFactory.create(this, Collections.singletonList(mFullName));
        }

        // Loads asynchronously; the field is set only in onAdLoaded, so showing before then finds
        // null and shows nothing.
        InterstitialAd.load(getApplicationContext(), getString(R.string.admob_interstitial), adMobRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adMobLoadError) {
                super.onAdFailedToLoad(adMobLoadError);
                // Clearing on failure lets the next onResume try again.
                mAdMobInterstitial = null;
                AnalyticsLogger.logAdInterstitialFailedToLoad("AdMob", AdRequestFactory.toErrorString(adMobLoadError));
            }

            @Override
            public void onAdLoaded(InterstitialAd adMobInterstitialAd) {
                super.onAdLoaded(adMobInterstitialAd);
                mAdMobInterstitial = adMobInterstitialAd;
                mAdMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        AnalyticsLogger.logAdInterstitialClicked("AdMob");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing after the ad closes makes a used ad impossible to show twice
                        // and lets a fresh one load later.
                        mAdMobInterstitial = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        mAdMobInterstitial = null;
                    }

                    @Override
                    public void onAdImpression() {
                        AnalyticsLogger.logAdInterstitialImpression("AdMob");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
                AnalyticsLogger.logAdInterstitialLoaded("AdMob");
            }
        });
    }

    private void loadAmazonInterstitial()
    {
        // A bid already in hand or rendering is kept, so this returns without a new request.
        if( mAmazonApsInterstitial != null ) return;

        final String slotId = this.getString(R.string.aps_interstitial_slot_id);
        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotId));

        // Two stages: the bid request succeeds here, then a DTBAdInterstitial is created and fed
        // the bid markup through fetchAd.
        loader.loadAd(new DTBAdCallback()
        {
            @Override
            public void onFailure(AdError adError)
            {
                mAmazonApsInterstitial = null;
                AnalyticsLogger.logAdInterstitialFailedToLoad("AmazonAps", ApsErrorMapper.toMessage(adError));
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse)
            {
                // The price point is kept only to label a later render failure in analytics.
                final String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                final String adHtml = SDKUtilities.getBidInfo(dtbAdResponse);
                mAmazonApsInterstitial = new DTBAdInterstitial(NewsActivity.this, new DTBAdInterstitialListener() {
                    @Override
                    public void onAdLoaded(View view) {
                        AnalyticsLogger.logAdInterstitialLoaded("AmazonAps");
                    }

                    @Override
                    public void onAdFailed(View view) {
                        // A failed render clears the field so showExitInterstitial will not show
                        // it and the next load can request again.
                        mAmazonApsInterstitial = null;
                        AnalyticsLogger.logAdInterstitialFailedToLoad("AmazonAps", "APSInterstitial failed to load bid " + slotId + ":" + pricePoint);
                    }

                    @Override
                    public void onAdOpen(View view) {
                        AnalyticsLogger.logAdInterstitialImpression("AmazonAps");
                    }

                    @Override
                    public void onAdClosed(View view) {
                    }

                    @Override
                    public void onAdLeftApplication(View view) {

                    }

                    @Override
                    public void onAdClicked(View view) {
                        AnalyticsLogger.logAdInterstitialClicked("AmazonAps");
                    }

                    @Override
                    public void onImpressionFired(View view) {

                    }

                    @Override
                    public void onVideoCompleted(View view) {
                        DTBAdInterstitialListener.super.onVideoCompleted(view);
                    }

                });

                mAmazonApsInterstitial.fetchAd(adHtml);
            }
        });
    }

    private void loadReadArticles()
    {
        // Fills mReadArticles with this symbol's records; it is called once from onCreate after
        // pruning, and appends without clearing.
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database you will actually use after this query.
        String[] projection = {
                "_id",
                "url",
                "timestamp"
        };

        // Filter results WHERE exchange and symbol named values are being searched for.
        String selection =  "exchange" + "=?" + " AND " +
                "symbol" + "=?";
        // The WHERE values are bound as arguments, so exchange and symbol text never becomes part
        // of the SQL.
        String[] selectionArgs = { mExchange, mSymbol };
        Assertions.assertTrueWithMessage("Exchange is null", mExchange != null );
        Assertions.assertTrueWithMessage("Symbol is null", mSymbol != null );

        Cursor cursor = db.query(
                "readnewsarticles",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                null              // The sort order
        );

        //  Cursor behaves like an iterator
        for(boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext() )
        {
            int columnIndex = cursor.getColumnIndexOrThrow("url");
            String url = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndexOrThrow("timestamp");
            long timestamp = cursor.getLong(columnIndex);
            mReadArticles.add(new ReadArticle(url,timestamp));
        }
        // Closed after the loop so the cursor is released before the activity goes on.
        cursor.close();
    }

    private void saveReadArticles()
    {
        // Nothing is sent unless an article was opened since the last save, so stops with no new
        // reads start no service.
        if( mReadArticlesDirty )
        {
            // Create a new map of values, where column names are the keys
            ContentValues values2 = null;
            ArrayList<ContentValues> toBeWrittenToDb = new ArrayList<>();
            // Every record is sent, including ones loaded from the database, each tagged with this
            // activity's exchange and symbol.
            for( ReadArticle readArticle : mReadArticles )
            {
                values2= new ContentValues();
                values2.put("exchange", mExchange);
                values2.put("symbol", mSymbol);
                values2.put("url", readArticle.url);
                values2.put("timestamp", readArticle.timestamp);
                toBeWrittenToDb.add(values2);
            }

            Intent saveReadArticlesIntent = new Intent(this, ReadNewsArticlesSaveService.class);
            saveReadArticlesIntent.putParcelableArrayListExtra("ReadNewsArticles", toBeWrittenToDb);
            saveReadArticlesIntent.putExtra("Exchange", mExchange);
            saveReadArticlesIntent.putExtra("Symbol", mSymbol);
            // The rows go to the service as parcelable ContentValues along with exchange and
            // symbol, so the write runs there instead of in this activity.
            startService(saveReadArticlesIntent);
            // Cleared after handing off, so a second onStop without new reads sends nothing.
            mReadArticlesDirty = false;
        }
    }

    private boolean showExitInterstitial()
    {
        // Shows nothing when the list is empty or holds only the no-news placeholder.
        if( !mNewsItems.isEmpty() && mNewsItems.get(0) != mNoNewsItem )
        {
            // AdMob is tried before APS; at most one ad shows, and true means one was shown.
            if( mAdMobInterstitial != null ) {
                mAdMobInterstitial.show(this);
                return true;
            } else if( mAmazonApsInterstitial != null ) {
                mAmazonApsInterstitial.show();
                return true;
            }
        }
        return false;
    }

    //==========================================================================================
    //!!  Instance Methods
    //==========================================================================================
    private void showUpsellDialog()
    {
        if (mUpsellAlertDialog == null) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Accept logs the choice, opens the subscriptions screen and closes the news screen.
            builder.setPositiveButton(R.string.news_upsell_dialog_subscribeNow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The label is "OnResume" only for BL_RESUME; the other trigger that opens
                    // this dialog is BL_ARTICLE_OPEN.
                    AnalyticsLogger.logUpsellToSubscription((upsellTrigger==UpsellTrigger.BL_RESUME) ? "NewsActivity OnResume" : "NewsActivity Read Article", "Accept");

                    Intent openSubscriptionsActivityIntent = new Intent(NewsActivity.this, SubscriptionsActivity.class);
                    startActivity(openSubscriptionsActivityIntent);
                    finish();
                }
            });

            builder.setNegativeButton(R.string.news_upsell_dialog_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AnalyticsLogger.logUpsellToSubscription((upsellTrigger==UpsellTrigger.BL_RESUME) ? "NewsActivity OnResume" : "NewsActivity Read Article", "Decline");

                    // Declining an article block just closes the dialog and leaves the list
                    // usable, while declining the resume block closes the whole activity.
                    if (upsellTrigger == UpsellTrigger.BL_ARTICLE_OPEN) dialog.dismiss();
                    else finish();
                }
            });

            // Get the AlertDialog from create()
            builder.setMessage( getString(R.string.news_upsell_dialog_message) ).setTitle(getString(R.string.news_upsell_dialog_title));
            mUpsellAlertDialog = builder.create();
            // With both cancel paths off, back and touches outside do nothing, so the user must
            // press one of the two buttons.
            mUpsellAlertDialog.setCancelable(false);
            mUpsellAlertDialog.setCanceledOnTouchOutside(false);
        }

        // The check stops a resume from calling show on a dialog that is already open.
        if( !mUpsellAlertDialog.isShowing() ) mUpsellAlertDialog.show();
    }

    /**
     * Toggles between the list and the article view; clearing the old page first means a new
     * article never briefly shows the previous one.
     */
    private void showArticleWebView( boolean opening, String url ) {
        mWarningLayout.setVisibility(LinearLayout.GONE);
        // Loading about:blank also fires onPageStarted, which skips the progress bar for this URL.
        mWebView.loadUrl("about:blank");
        // With opening false the URL is never read, so closing can pass null; an empty URL also
        // falls through to the list.
        if( opening && !url.isEmpty() ) {
            mSwipeRefreshLayout.setVisibility(SwipeRefreshLayout.GONE);
            mWebViewLayout.setVisibility(SwipeRefreshLayout.VISIBLE);
            mWebView.loadUrl(url);

        } else {
            mSwipeRefreshLayout.setVisibility(SwipeRefreshLayout.VISIBLE);
            mWebViewLayout.setVisibility(WebView.GONE);
        }
    }

    public void OnNewsArticleClicked(View view)
    {
        // The adapter's position tag on the clicked view gives the index into mNewsItems.
        NewsListAdapter.PositionTag tag = (NewsListAdapter.PositionTag) view.getTag();
        NewsItem newsItem = mNewsItems.get(tag.position);

        //  Block the Article Open if so configured and user isn't subscribed and there's actually a URL in the article
        if( upsellTrigger == UpsellTrigger.BL_ARTICLE_OPEN && !newsItem.url.isEmpty() && !MSCachedSubscription.getInstance().isSubscribed() ) {
            //  Prompt user to subscribe
            showUpsellDialog();
        } else {
            // Only the first open of a linked article adds a record, so mReadArticles gets no
            // duplicates and the dirty flag is set only by real changes.
            if( !newsItem.read && !newsItem.url.isEmpty() ) {
                newsItem.read = true;
                mAdapter.markItemRead(tag.position);
                mReadArticles.add(new ReadArticle(newsItem.url, newsItem.timestamp));
                mReadArticlesDirty = true;
            }
            showArticleWebView( true, newsItem.url );
        }
    }

    @Override
    public void onBackPressed()
    {
        //  If we're on the WebView, go back to the main list.  Otherwise, pass the event on to the parent.
        if( mWebViewLayout.getVisibility() == WebView.VISIBLE ) {
            showArticleWebView( false, null );
        } else {
            //  Only fire interstitial on exit if...
            //  1)  Feature is turned on
            //  2)  User isn't subscribed
            //  3)  The news list isn't empty and the noNews item isn't in the list.
            if( upsellTrigger == UpsellTrigger.BL_SHOW_AD_ON_EXIT && !MSCachedSubscription.getInstance().isSubscribed() ) {
                // The return value is not used; the activity finishes through super.onBackPressed
                // whether or not an ad appeared.
                showExitInterstitial();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //   set content
        try {
            // A missing layout resource is treated as WebView being unavailable: the user gets a
            // toast and the activity finishes before any other setup runs.
            setContentView(R.layout.activity_news);
        } catch( android.content.res.Resources.NotFoundException e ) {
            Toast.makeText( this, R.string.toast_no_webview, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        //   set toolbar as action bar
        Toolbar myToolbar = findViewById(R.id.toolbar_shared);
        setSupportActionBar(myToolbar);

        //   show back arrow
        ActionBar actionbar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected by the same back logic.
        actionbar.setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        Assertions.assertTrueWithMessage("extras is null", extras != null);

        // Without extras the symbol fields stay null and the later asserts in loadReadArticles
        // report it.
        if( extras != null ) {
            mExchange = extras.getString("Exchange");
            mSymbol = extras.getString("Symbol");
            mUrlEncodedSymbol = extras.getString("UrlEncodedSymbol");
            mIsCurrency = extras.getBoolean("IsCurrency");
            mFullName = extras.getString("FullName");
            setTitle("News: " + mFullName);
        }

        QuickStocksApp application = (QuickStocksApp) getApplication();
        mNewsSource = application.getNewsSource();

        // Created before the prune and load that use it; onDestroy closes it.
        mDatabaseHelper = new ReadNewsDatabaseHelper(this);
        deleteOldReadArticles();
        loadReadArticles();

        mRecyclerView = findViewById(R.id.news_recyclerview);
        // use mRecyclerView for performance improvements only if SetAdapter() always sets the same sized items
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the list and two card colours, one for unread items and one for read
        // items.
        mAdapter = new NewsListAdapter( mNewsItems, ContextCompat.getColor(this,R.color.news_card_background), ContextCompat.getColor(this,R.color.news_card_read_background) );
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = findViewById(R.id.news_swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // A pull refresh uses the same load path as onResume; its listener clears the
                // spinner when done.
                loadNews(getApplicationContext(), mFullName, mExchange, mSymbol, mIsCurrency, mUrlEncodedSymbol);
            }
        } );
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_accent);

        // Built here before any fetch, since the first fetch starts in onResume after onCreate.
        mNoNewsItem = new NewsItem(0L, "", "No news!", "", null, "", false );

        //============================================================
        //  WebView Setup
        mWebViewLayout = findViewById(R.id.news_webviewlayout);
        mProgressBar = findViewById(R.id.news_progress_bar);
        mWarningLayout =findViewById(R.id.warning_layout);
        mWarningText1 = findViewById(R.id.warning_text1);
        mWarningText2 = findViewById(R.id.warning_text2);
        mWebView = findViewById(R.id.news_webview);
        mWebView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(ProgressBar.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown only for real pages; onPageFinished hides it again.
                if( !url.equalsIgnoreCase( "about:blank" )) mProgressBar.setVisibility(ProgressBar.VISIBLE);
                // A cleartext page gets the warning texts; any other start hides the warning.
                boolean show_warning = url.startsWith("http://");
                mWarningLayout.setVisibility(!show_warning ? LinearLayout.GONE : LinearLayout.VISIBLE);
                if( show_warning ) {
                    mWarningText1.setText(R.string.cleartext_warning1);
                    mWarningText2.setText(R.string.cleartext_warning2);
                }
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only an SSL error for the main page shows the warning, not errors from resources
                // it loads; the default handling in super then cancels the load.
                if (error.getUrl().equalsIgnoreCase(view.getUrl())) {
                    mWarningLayout.setVisibility(LinearLayout.VISIBLE);
                    mWarningText1.setText(R.string.ssl_warning1);
                    mWarningText2.setText(R.string.ssl_warning2);
                }
                super.onReceivedSslError(view, handler, error);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // Zoom is on with the on-screen buttons hidden, so pinch-zoom works without overlay
        // controls.
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
                // Progress runs from 0 to 100 and drives the bar while a page loads.
                mProgressBar.setProgress(progress);
            }
        });
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        //  Grab these values that determine behavior here on entry.
        //  They shouldn't change while we're on this activity.
        upsellTrigger = ((QuickStocksApp)getApplication()).getNewsBlockLocationTrigger();

        mAmazonApsOnly = ((QuickStocksApp)getApplication()).isInterstitialAmazonApsOnly();

    }

    @Override
    protected void onDestroy()
    {
        // The helper is null when onCreate returned early on a missing layout.
        if( mDatabaseHelper != null ) mDatabaseHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar arrow routes through onBackPressed so it closes an open article before
        // leaving.
        if(id==android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //   Request for news data when we're being restarted from a stopped state
        if(mSwipeRefreshLayout.getVisibility() == SwipeRefreshLayout.VISIBLE )
        {
            mSwipeRefreshLayout.setRefreshing(true);
            loadNews(getApplicationContext(), mFullName, mExchange, mSymbol, mIsCurrency, mUrlEncodedSymbol);
        }

        //  Handle insert interstitial
        if( upsellTrigger == UpsellTrigger.BL_RESUME )
        {
            if( !MSCachedSubscription.getInstance().isSubscribed() )
            {
                showUpsellDialog();
            }
        } else if( upsellTrigger == UpsellTrigger.BL_SHOW_AD_ON_EXIT ) {
            // The ad is loaded by chance: draws from nextInt(100) below the configured percentage
            // pass, so with 30 only draws 0 to 29 load an ad.
            if( !MSCachedSubscription.getInstance().isSubscribed() && (RandomSource.getRandom().nextInt(100) < ((QuickStocksApp) getApplication()).getPctAdOnNewsExit())) {
                showInterstitialAd();
            }
        }
    }

    @Override
    protected void onStop()
    {
        // Saving runs on each stop so reads are kept even if the activity is later destroyed
        // without returning.
        saveReadArticles();
        super.onStop();
    }

}
