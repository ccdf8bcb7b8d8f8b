/*
 * Exercises the news screen of one stock against the local server. It covers the article list, the
 * read marks kept in the readnewsarticles table, the upsell dialog and the interstitial ad on
 * leaving; the last two follow remote values. open builds the screen and waits for its first
 * refresh to end. card binds a new view holder to a position so a row can be read or tapped
 * without scrolling. tearDown resets the remote values so one test's settings do not carry into
 * the next.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.database.ReadNewsDatabaseHelper;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        QuickStocksAppTest.resetRemoteValues();
        server.stop();
    }

    /**
     * The news screen of a stock, as StockListFragment opens it, with its first list shown.
     */
    private static ActivityController<NewsActivity> open(String symbol) throws InterruptedException {
        // UrlEncodedSymbol is passed the plain symbol, which works here because the tested symbols
        // hold only letters.
        Intent intent = new Intent(QuickStocksApp.getInstance(), NewsActivity.class)
                .putExtra("Exchange", "NMS").putExtra("Symbol", symbol).putExtra("UrlEncodedSymbol", symbol)
                .putExtra("IsCurrency", false).putExtra("FullName", symbol + " Inc.");
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.news_swiperefreshlayout);
        // Waits while the swipe layout is refreshing, up to 500 rounds of idling plus 10 ms, about
        // five seconds; the assertion after it fails the test if the first load never ends.
        for (int i = 0; i < 500 && refresh.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(refresh.isRefreshing());
        return controller;
    }

    private static NewsListAdapter.NewsViewHolder card(NewsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.news_recyclerview);
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        // A fresh holder bound to the position gives that row's views even when the list has never
        // laid it out; view type 0 is used for every row.
        NewsListAdapter.NewsViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static int itemCount(NewsActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.news_recyclerview)).getAdapter().getItemCount();
    }

    private static int cardColor(NewsActivity activity, int position) {
        // The default color of the card background's state list is what tells a read row from an
        // unread one.
        return card(activity, position).card.getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void listsNewsNewestFirstAndKeepsTheReadMark() throws Exception {
        ActivityController<NewsActivity> controller = open("AAPL");
        NewsActivity activity = controller.get();

        // The item older than a week is left out; the rest come newest first.
        assertEquals(2, itemCount(activity));
        assertTrue(card(activity, 0).title.getText().toString().endsWith(" - The Verge"));
        assertTrue(card(activity, 1).title.getText().toString().endsWith(" - Reuters"));

        // Tapping a card opens the article in the screen's own web view and gives the card the
        // read color at once, before anything is saved.
        card(activity, 1).card.performClick();
        WebView webView = activity.findViewById(R.id.news_webview);
        assertEquals("https://www.reuters.com/technology/apple-iphone-demand", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_webviewlayout).getVisibility());
        int read = ContextCompat.getColor(activity, R.color.news_card_read_background);
        assertEquals(read, cardColor(activity, 1));

        // Back returns to the list; leaving the screen saves the mark through the service.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_swiperefreshlayout).getVisibility());
        // Destroying the screen is what starts the save service. Its intent is taken from the
        // application's started services and run through onHandleIntent by hand, because a started
        // service does not run on its own here.
        controller.pause().stop().destroy();
        Intent save = shadowOf(QuickStocksApp.getInstance()).getNextStartedService();
        Robolectric.buildService(ReadNewsArticlesSaveService.class).create().get().onHandleIntent(save);

        // Row 1 can only show as read after reopening because of what the service wrote, while row
        // 0, never opened, keeps the unread color.
        NewsActivity reopened = open("AAPL").get();
        assertEquals(read, cardColor(reopened, 1));
        assertEquals(ContextCompat.getColor(activity, R.color.news_card_background), cardColor(reopened, 0));
    }

    @Test
    public void readMarksOlderThanAWeekArePruned() throws Exception {
        // Two marks for IBM are written straight into the table, one 8 days old and one 6 days
        // old.
        ReadNewsDatabaseHelper helper = new ReadNewsDatabaseHelper(QuickStocksApp.getInstance());
        long now = System.currentTimeMillis();
        for (long days : new long[]{8, 6}) {
            ContentValues row = new ContentValues();
            row.put("exchange", "NMS");
            row.put("symbol", "IBM");
            row.put("url", "https://example.com/" + days);
            row.put("timestamp", now - TimeUnit.DAYS.toMillis(days));
            helper.getWritableDatabase().insert("readnewsarticles", null, row);
        }

        // Opening the IBM screen prunes the table, after which one row is left: the 8-day mark is
        // past a week, and the 6-day one is not.
        open("IBM");

        assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "readnewsarticles"));
    }

    @Test
    public void aSymbolWithoutNewsShowsTheNoNewsRow() throws Exception {
        // IBM gets no articles, and the list holds a single placeholder row rather than none.
        NewsActivity activity = open("IBM").get();

        assertEquals(1, itemCount(activity));
        assertEquals("No news!", card(activity, 0).title.getText().toString());
    }

    private static List<String> interstitialEvents() {
        List<String> names = new ArrayList<>();
        // Only events whose names start with Ad_Interstitial are kept, in recorded order, so the
        // exact sequence can be compared.
        FirebaseAnalytics.getInstance(QuickStocksApp.getInstance()).getEvents().forEach(event -> {
            if (event.first.startsWith("Ad_Interstitial")) names.add(event.first);
        });
        return names;
    }

    /**
     * Both numbers are sent as strings, the form in which remote values arrive, and a fetch
     * applies them before the next screen is opened.
     */
    private static void blockLocation(int trigger, int pctAdOnExit) {
        QuickStocksAppTest.setRemoteValues(Map.of(
                QuickStocksAppTest.key(R.string.remoteconfig_NewsActivity_UnsubscribedBlockLocation), "" + trigger,
                QuickStocksAppTest.key(R.string.remoteconfig_NewsActivity_PctAdOnNewsExit), "" + pctAdOnExit));
    }

    @Test
    public void upsellAndExitAdFollowTheRemoteValues() throws Exception {
        // Clearing the recorded events first means only interstitial events raised in this test
        // are counted.
        FirebaseAnalytics.getInstance(QuickStocksApp.getInstance()).getEvents().clear();

        // Upsell on resume.
        blockLocation(0, 40);
        // With trigger 0 the dialog is already showing once open returns.
        NewsActivity activity = open("AAPL").get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Upsell on opening an article, which then stays closed.
        blockLocation(1, 40);
        activity = open("AAPL").get();
        // With trigger 1 nothing shows on opening; the dialog comes only when an article is
        // tapped, and the web view layout stays GONE.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        card(activity, 0).card.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.news_webviewlayout).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // No exit ad at 0 percent.
        blockLocation(2, 0);
        // The next ad load is served here, so the empty event list below follows from the 0
        // percent value and not from a failed load.
        InterstitialAd.serveNextLoad();
        open("AAPL").get().onBackPressed();
        // Idling runs the work posted by Back, which is where an exit ad would be shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), interstitialEvents());

        // An exit ad, loaded on resume and shown on leaving, at 100 percent.
        blockLocation(2, 100);
        activity = open("AAPL").get();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Loaded comes before Impression because the ad is loaded while the screen resumes and
        // shown only on Back; the screen still finishes afterwards.
        assertEquals(List.of("Ad_Interstitial_Loaded", "Ad_Interstitial_Impression"), interstitialEvents());
        assertTrue(activity.isFinishing());
    }
}
