/*
 * Exercises StockListActivity against a LocalServer on a fixed screen size: its navigation drawer,
 * the "+" popup with the add-stock and add-currency screens, the paywalled filter, sharing, and
 * the chain of dialogs shown on resume. open builds the activity for country US and idles the main
 * looper so its posted start-up work has run. startedClass and message read the next started
 * activity and a dialog's text. Remote values are set per test through QuickStocksAppTest and
 * reset in tearDown, where the server is also stopped. Calling pause and then resume is how a test
 * makes the activity pick up new values.
 */
package com.cyronia.quickstocks;

import static com.cyronia.quickstocks.QuickStocksAppTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cyronia.quickstocks.about.AboutActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StockListActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        // Remote values are reset before the server stops, so no test sees another test's values.
        QuickStocksAppTest.resetRemoteValues();
        server.stop();
    }

    private static ActivityController<StockListActivity> open() {
        Intent intent = new Intent(QuickStocksApp.getInstance(), StockListActivity.class).putExtra("CountryCode", "US");
        ActivityController<StockListActivity> controller = Robolectric.buildActivity(StockListActivity.class, intent).setup();
        // idle runs the work that setup posted to the main looper, such as the first dialog,
        // before a test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String startedClass(StockListActivity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls see each start
        // once, in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theDrawerOpensTheScreensAndFeedbackWhenRemoteConfigShowsIt() {
        ActivityController<StockListActivity> controller = open();
        StockListActivity activity = controller.get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_drawer_subscriptions, R.id.nav_drawer_settings, R.id.nav_drawer_help, R.id.nav_drawer_about};
        Class<?>[] screens = {SubscriptionsActivity.class, SettingsActivity.class, HelpActivity.class, AboutActivity.class};
        // The items and screens arrays are paired by index, and each drawer item must start its
        // own screen.
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), startedClass(activity));
        }
        // Feedback stays hidden until remote config turns it on. Pause and resume make the
        // activity read the new value, and tapping the item then adds the feedback dialog
        // fragment.
        assertFalse(drawer.findItem(R.id.nav_drawer_feedback).isVisible());

        QuickStocksAppTest.setRemoteValues(Collections.singletonMap(key(R.string.remoteconfig_MSEngage_ShowFeedbackButton), "true"));
        controller.pause().resume();
        assertTrue(drawer.findItem(R.id.nav_drawer_feedback).isVisible());
        drawer.performIdentifierAction(R.id.nav_drawer_feedback, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MSENGAGE_NO_LOVE_FEEDBACK_DIALOG"));
    }

    /**
     * Taps "+" and the popup's entry at position; answers the add screen it starts.
     */
    private static Intent startAddScreen(StockListActivity activity, int position) {
        // Popup position 0 is the stock entry and position 1 the currency entry, as the test below
        // uses them. The item is clicked with no view and with its position as its id.
        shadowOf(activity).clickMenuItem(R.id.actionbar_addstockcurrency);
        ListView popup = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        popup.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void plusAddsAStockAndACurrencyThroughTheAddScreens() throws Exception {
        ActivityController<StockListActivity> controller = open();
        StockListActivity activity = controller.get();

        Intent addStock = startAddScreen(activity, 0);
        // The add screen is built from the intent the list started. Its result is later handed
        // back to the list with receiveResult, as if the screen had returned.
        AddStockActivity stockScreen = Robolectric.buildActivity(AddStockActivity.class, addStock).setup().get();
        EditText symbol = stockScreen.findViewById(R.id.stock_search_symbol);
        symbol.setText("IBM");
        symbol.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LinearLayout results = stockScreen.findViewById(R.id.stock_search_results);
        // The search answer arrives from the local server on another thread. This loop polls up to
        // 100 times, 50 ms apart (about 5 s), until a result row appears.
        for (int i = 0; i < 100 && results.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Tapping the first result sets the add screen's result. receiveResult then gives that
        // code and intent to the list as the reply to addStock.
        results.getChildAt(0).performClick();
        shadowOf(activity).receiveResult(addStock, shadowOf(stockScreen).getResultCode(), shadowOf(stockScreen).getResultIntent());

        Intent addCurrency = startAddScreen(activity, 1);
        AddCurrencyActivity currencyScreen = Robolectric.buildActivity(AddCurrencyActivity.class, addCurrency).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The currency screen's first page fragment, tagged f0, holds the go button that picks its
        // currency.
        currencyScreen.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.goButton).performClick();
        shadowOf(activity).receiveResult(addCurrency, shadowOf(currencyScreen).getResultCode(), shadowOf(currencyScreen).getResultIntent());

        // Stopping sends the list to the save service. The added stock and currency must be the
        // last two rows, after whatever rows the list already had.
        controller.pause().stop();
        List<String> saved = SplashScreenActivityTest.savedStocks(activity);
        assertEquals(Arrays.asList("NYQ:IBM", "CCY:EURUSD=X"), saved.subList(saved.size() - 2, saved.size()));
    }

    @Test
    public void theFilterIsBehindThePaywallForAnUnpaidUser() {
        StockListActivity activity = open().get();
        MenuItem filter = ((Toolbar) activity.findViewById(R.id.toolbar_shared)).getMenu().findItem(R.id.actionbar_filter);

        // For an unpaid user the filter's expansion is turned back at once and the paywall dialog
        // fragment is shown instead. Its positive button leads to the subscriptions screen.
        filter.expandActionView();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(filter.isActionViewExpanded());
        DialogFragment paywall = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER");
        ((AlertDialog) paywall.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SubscriptionsActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void shareAppSendsItsChooser() {
        StockListActivity activity = open().get();

        shadowOf(activity).clickMenuItem(R.id.actionbar_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, a SEND with a fixed subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Found a great stocks app!", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theDialogsChainOnResume() throws Exception {
        ActivityController<StockListActivity> controller = open();
        StockListActivity activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // A new user first gets the welcome pager.
        DialogFragment pager = (DialogFragment) fm.findFragmentByTag("NewUserDialogFragment");
        // Dismissing the pager lets the next dialogs in the chain show on later resumes.
        assertTrue(pager.getDialog().isShowing());
        pager.dismiss();

        Map<String, String> values = new HashMap<>();
        // Special messages are listed by id, and each message's fields use that id as a key
        // prefix, so "m1" reads m1_title, m1_message and the rest. Zero minimum launches and zero
        // minimum days make the message due at once.
        values.put(key(R.string.remoteconfig_SpecialMessageIds), "m1");
        values.put("m1_title", "Hello");
        values.put("m1_message", "New charts");
        values.put("m1_minLaunches", "0");
        values.put("m1_minDays", "0");
        // The rating prompt's values let it show to any user on a resume, with no delay, no
        // minimum launches and no minimum active time.
        values.put(key(R.string.remoteconfig_MSEngage_StockListActivity_Rating_Enable), "true");
        values.put(key(R.string.remoteconfig_MSEngage_StockListActivity_Rating_SubscribersOnly), "false");
        values.put(key(R.string.remoteconfig_MSEngage_StockListActivity_Rating_ShowAfterResumeMillis), "0");
        values.put(key(R.string.remoteconfig_MSEngage_StockListActivity_Rating_MinLaunches), "0");
        values.put(key(R.string.remoteconfig_MSEngage_StockListActivity_Rating_MinMillisActive), "0");
        QuickStocksAppTest.setRemoteValues(values);

        // Then the special message, once.
        controller.pause().resume();
        AlertDialog special = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New charts", message(special));
        special.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Then the upsell, once its period has passed since it was last shown.
        activity.getSharedPreferences(activity.getString(R.string.savedata_file_key), 0).edit()
                .putLong(activity.getString(R.string.savedata_stocklistactivity_upsell_lastshowntime), 1).commit();
        // The last-shown time of 1 ms after the epoch puts the upsell's period far in the past, so
        // this resume shows it. The special message, already answered, does not come back.
        controller.pause().resume();
        AlertDialog upsell = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(special.isShowing());
        assertTrue(message(upsell).startsWith("Subscribe"));
        // Declining the upsell leaves nothing else in the chain, so a later resume may show the
        // rating prompt.
        upsell.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing else to show, the rating prompt once its rules pass.
        assertNull(fm.findFragmentByTag("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG"));
        controller.pause().resume();
        // The rating dialog is added some time after the resume, so this loop polls up to 100
        // times, 50 ms apart.
        for (int i = 0; i < 100 && fm.findFragmentByTag("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(fm.findFragmentByTag("FRAGMENT_TAG_MSENGAGE_LOVE_DIALOG"));
    }
}
