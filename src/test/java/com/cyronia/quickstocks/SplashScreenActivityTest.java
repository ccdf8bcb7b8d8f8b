/*
 * Drives the app's start-up flow under Robolectric: the splash screen, the welcome and disclaimer
 * screens, the update dialogs and the hand-off to the stock list. The helpers are shared with the
 * list tests. waitForStart steps the main looper in step with real time until an activity is
 * started. savedStocks reads what the list hands to the save service when it stops.
 * storeReturningUser fills the preferences and the stockinfo table the way a returning user's
 * would be. Remote values a test sets are reset after it, and tests that need network answers
 * start a LocalServer and stop it in finally.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.StockInfoDatabaseHelper;
import app.exchange.ExchangeLookup;
import app.exchange.ExchangeSymbol;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @After
    public void tearDown() {
        // Remote values set with setRemoteValues are cleared here so they don't reach the next
        // test.
        QuickStocksAppTest.resetRemoteValues();
    }

    /**
     * Runs the main looper for up to millis of its clock, keeping pace with real time so that
     * network answers come in between, until the activity has started another one.
     */
    static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
        // Checks once before waiting, in case the start already happened during setup. Each pass
        // sleeps 50 ms of real time and then advances the looper clock by the same 50 ms, so
        // replies from other threads can arrive in between. With millis 3000 that is at most 60
        // passes. If nothing starts, null is returned and the caller fails when it reads the
        // intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        for (long t = 0; next == null && t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * "exchange:symbol" of the rows the list hands to StockInfoSaveService when it stops.
     */
    static List<String> savedStocks(Activity activity) {
        // getNextStartedService removes the intent it returns, so each call uses up one save
        // request. The list must have been stopped first, or there is no request to read.
        Intent save = shadowOf(activity.getApplication()).getNextStartedService();
        List<String> stocks = new ArrayList<>();
        // Each ContentValues row is one list entry, in list order, and it is turned into an
        // "exchange:symbol" string for comparison.
        for (ContentValues row : save.<ContentValues>getParcelableArrayListExtra("StockInfo")) {
            stocks.add(row.getAsString("exchange") + ":" + row.getAsString("symbol"));
        }
        return stocks;
    }

    /** A returning user: the disclaimer accepted by this version, and a stored list. */
    static void storeReturningUser() {
        Context app = QuickStocksApp.getInstance();
        // commit writes synchronously, so the values are in place before the splash is built on
        // this thread. With the disclaimer accepted, the splash skips the welcome screen. 174 is
        // the same saved version that StockListFragmentTest expects the list to write.
        app.getSharedPreferences(app.getString(R.string.savedata_file_key), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.savedata_version), 174)
                .putBoolean(app.getString(R.string.savedata_disclaimer_accepted), true).commit();
        ContentValues row = new ContentValues();
        row.put("exchange", "NMS");
        row.put("symbol", "AAPL");
        row.put("fullname", "Apple Inc.");
        StockInfoDatabaseHelper helper = new StockInfoDatabaseHelper(app);
        // A single stored row is enough for the splash to send the user straight to the list, as
        // the next test asserts.
        helper.getWritableDatabase().insert("stockinfo", null, row);
        helper.close();
    }

    @Test
    public void aFirstStartGoesThroughWelcomeToTheCountrysDefaultList() throws Exception {
        // The local server answers the splash's start-up requests. The splash gets up to 3 s to
        // start the welcome screen, which must carry country code US.
        LocalServer server = LocalServer.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent welcome = waitForStart(splash, 3000);
            assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
            assertEquals("US", welcome.getStringExtra("CountryCode"));

            Activity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
            welcomeActivity.findViewById(R.id.continueButton).performClick();
            // The continue button both starts the list and finishes the welcome screen.
            Intent list = shadowOf(welcomeActivity).getNextStartedActivity();
            assertEquals(StockListActivity.class.getName(), list.getComponent().getClassName());
            assertTrue(welcomeActivity.isFinishing());

            // Stopping the list is what sends its rows to the save service. A first start should
            // save exactly the country's default symbols, in ExchangeLookup order.
            Activity listActivity = Robolectric.buildActivity(StockListActivity.class, list).setup().pause().stop().get();
            List<String> expected = new ArrayList<>();
            for (ExchangeSymbol symbol : ExchangeLookup.getSymbols("US")) {
                expected.add(symbol.exchange + ":" + symbol.symbol);
            }
            assertEquals(expected, savedStocks(listActivity));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLaterStartGoesStraightToTheList() throws Exception {
        storeReturningUser();
        // No server runs here, yet a returning user reaches the list within 1.5 s. The list gets
        // the fixed extra HasStockList in place of a country code.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = waitForStart(splash, 1500);

        assertEquals(StockListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HasStockList", next.getStringExtra("CountryCode"));
    }

    @Test
    public void aForcedUpdateOffersOnlyTheStoreAndAnOptionalOneLetsLaterGoOn() throws Exception {
        storeReturningUser();
        // A required version code of 175 makes the splash show the forced-update dialog. The
        // intent waitForStart returns is ignored; the wait only lets the dialog appear.
        QuickStocksAppTest.setRemoteValues(Collections.singletonMap(
                QuickStocksAppTest.key(R.string.remoteconfig_VersionCodeRequiresUpdate), "175"));
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitForStart(splash, 1500);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.update_message_force),
                ((TextView) forced.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the store page with ACTION_VIEW and finishes the splash. The
        // idle call first runs the work the click posted.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyronia.quickstocks", store.getDataString());
        assertTrue(splash.isFinishing());

        QuickStocksAppTest.setRemoteValues(Collections.singletonMap(
                QuickStocksAppTest.key(R.string.remoteconfig_LatestVersionCode), "175"));
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitForStart(splash, 1500);
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StockListActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWelcomeLinkLeadsToTheDisclaimerWhoseContinueWaitsForAgreement() {
        Intent intent = new Intent(QuickStocksApp.getInstance(), WelcomeActivity.class).putExtra("CountryCode", "GB");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        TextView link = welcome.findViewById(R.id.welcomeLinkText);
        Spanned text = (Spanned) link.getText();
        // The first clickable span in the welcome text is the link that starts the disclaimer
        // screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent disclaimer = shadowOf(welcome).getNextStartedActivity();

        Activity activity = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer).setup().get();
        View continueButton = activity.findViewById(R.id.disclaimer_continue_button);
        // Continue stays disabled until the agree box is ticked. Once pressed, it starts the list
        // with the country that was passed in (GB here) and stores the disclaimer's acceptance in
        // the save-data preferences.
        assertFalse(continueButton.isEnabled());
        activity.findViewById(R.id.disclaimer_agree_checkbox).performClick();
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("GB", list.getStringExtra("CountryCode"));
        assertTrue(activity.getSharedPreferences(activity.getString(R.string.savedata_file_key), Context.MODE_PRIVATE)
                .getBoolean(activity.getString(R.string.savedata_disclaimer_accepted), false));
    }
}
