/*
 * Runs the main stock list screen. It sets up the toolbar, the navigation drawer and the
 * action-bar menu, and hands list work (adding, sorting, filtering, row actions) to the
 * StockListFragment found at R.id.stocklist. Adding an entry is a round trip: a popup starts the
 * stock or currency search activity with request code 100 or 101, and onActivityResult passes the
 * returned parcel to the fragment. Each resume updates launch counters in a private
 * SharedPreferences file, and onPostResume, which runs after onResume, then tries at most one
 * startup dialog in a fixed order: new-user welcome, one-time special message, periodic
 * subscription upsell. Only when none of these appears is a Timer armed to request a rating prompt
 * later, and onPause cancels that Timer; dialog fragment references are carried across recreation
 * through onSaveInstanceState and onCreate.
 */
package com.cyronia.quickstocks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;
import com.cyronia.quickstocks.about.AboutActivity;

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogFragment;
import app.engagement.LovePrompt;
import engagementcore.EngagementRequest;
import engagementcore.EngagementSource;
import engagementrules.CountRule;
import engagementrules.DefaultRule;
import engagementrules.IntervalRule;
import engagementrules.MinActiveTimeRule;
import engagementrules.MinLaunchesRule;
import app.exchange.ShareHelper;
import app.exchange.UpgradeInfoFragment;
import app.feedback.FeedbackDialogFragment;
import app.fragment.FragmentUtils;
import app.pager.ViewPagerDialogFragment;
import app.quotes.QuoteInfo;
import refresh.RefreshScheduler;
import app.util2.Assertions;
import app.util2.HostsFileChecker;
import welcome.WelcomeInfoFragment;
import welcome.WelcomeRatingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class StockListActivity
        extends AppCompatActivity
        implements ViewPagerDialogFragment.DialogListener,
        AlertDialogFragment.OnButtonClickedListener
{
    /**
     * Receives results from the two search activities started by startAddStock (code 100) and
     * startAddCurrency (code 101); any other request code falls through and nothing is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent means the launched activity set no result, for example when it was left
        // with back, so there is nothing to add or log.
        if(data == null)
        {
            return;
        }

        if (requestCode == 100)
        {
            // The stock search returns its pick as a parcelable under the key "SearchResult"; its
            // exchange, symbol and name become the new list entry.
            QuoteInfo searchResult = data.getExtras().getParcelable("SearchResult");

            // The fragment is looked up by its container id on each use, so the instance attached
            // right now is used even after the activity has been recreated.
            StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
            // The analytics label built below joins the same values as symbol:exchange: name, for
            // example "ABC:XYZ: Abc Inc".
            fragment.addStock(searchResult.exchange, searchResult.symbol, searchResult.name);
            // Scrolls to index itemCount - 1, the last row; with 6 items in the adapter that is
            // position 5.
            fragment.recyclerView.smoothScrollToPosition(fragment.stockAdapter.getItemCount() - 1); // scroll down

            // Track analytics
            AnalyticsLogger.logStockListItemAdded(
                "Stock",
                searchResult.symbol + ":" + searchResult.exchange + ": " + searchResult.name
                );
        }
        else if (requestCode == 101)
        {
            // The currency search returns a different parcel type under the same "SearchResult"
            // key, and its fields are passed to addStock in the order name, symbol, code.
            AddCurrencyActivity.SearchResult searchResult = data.getExtras().getParcelable("SearchResult");

            StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
            // name holds the exchange ("CCY" or "CCC"), code the display name ("EUR -> USD").
            fragment.addStock(searchResult.name, searchResult.symbol, searchResult.code);
            fragment.recyclerView.smoothScrollToPosition(fragment.stockAdapter.getItemCount() - 1); // scroll down

            // Track analytics
            AnalyticsLogger.logStockListItemAdded(
                "Currency",
                searchResult.symbol + ":" + searchResult.name + ": " + searchResult.code
                );
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration lets the toggle update its toolbar indicator, since the
        // activity is handling this change itself.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below. savedInstanceState is
        // non-null only on recreation; the dialog fragments saved in onSaveInstanceState are then
        // looked up under the same tags, so the fields point at the live instances again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_list);

        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            newUserDialog = (ViewPagerDialogFragment)fm.getFragment(savedInstanceState, FRAGMENT_TAG_NEW_USER);
            upgradeInfoDialog = (UpgradeInfoFragment) fm.getFragment(savedInstanceState, FRAGMENT_TAG_UPGRADE_INFO);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        setSupportActionBar(toolbar);

        // The home affordance is what the drawer toggle turns into the drawer button; presses on
        // it arrive in onOptionsItemSelected and are claimed by drawerToggle there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up navigation drawer
        drawerLayout = findViewById(R.id.drawer_layout);

        // The two string resources are the accessibility descriptions announced when the drawer
        // opens and closes; both overrides only defer to the base class.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_drawer_accessibility_open_drawer, R.string.nav_drawer_accessibility_close_drawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        // Registered as a drawer listener, the toggle's icon follows drawer slides and open and
        // close events.
        drawerLayout.addDrawerListener(drawerToggle);

        navigationView = findViewById(R.id.nav_view);

        // Each recognised item closes the drawer first and then opens its screen; returning true
        // marks the selection as handled, false is returned for any other id.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers(); // close nav drawer when item is selected

                if (menuItem.getItemId() == R.id.nav_drawer_subscriptions)
                {
                    Intent subscriptionsActivity = new Intent(StockListActivity.this, SubscriptionsActivity.class);
                    StockListActivity.this.startActivity(subscriptionsActivity);
                    return true;
                }
                else if (menuItem.getItemId() == R.id.nav_drawer_settings)
                {
                    Intent settingsActivity = new Intent(StockListActivity.this, SettingsActivity.class);
                    StockListActivity.this.startActivity(settingsActivity);
                    return true;
                }
                else if (menuItem.getItemId() == R.id.nav_drawer_help)
                {
                    Intent helpActivity = new Intent(StockListActivity.this, HelpActivity.class);
                    StockListActivity.this.startActivity(helpActivity);
                    return true;
                }
                else if (menuItem.getItemId() == R.id.nav_drawer_about)
                {
                    Intent aboutActivity = new Intent(StockListActivity.this, AboutActivity.class);
                    StockListActivity.this.startActivity(aboutActivity);
                    return true;
                }
                else if (menuItem.getItemId() == R.id.nav_drawer_feedback)
                {
                    // LinkedHashMap keeps insertion order, so the properties reach the feedback
                    // dialog with EngagementId first and Subscribed second; requestRating builds
                    // the same two keys.
                    LinkedHashMap<String, String> extraProperties = new LinkedHashMap<>();
                    extraProperties.put("EngagementId", "NavDrawer_SendFeedback");
                    extraProperties.put("Subscribed", String.valueOf(MSCachedSubscription.getInstance().isSubscribed()));

                    FeedbackDialogFragment.show(getSupportFragmentManager(), extraProperties, false);
                    return true;
                }

                return false;
            }
        });

        // check if ad-blocking host file entry exists on device
        AnalyticsLogger.logAdBlockerChecked(HostsFileChecker.containsAdmobHost());
    }

    /**
     * Runs each time the options menu is built, including after invalidateOptionsMenu in the
     * collapse handler below. The filter item carries a SearchView as its action view, and
     * expanding it is gated by subscription.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_stock_list_activity, menu);

        final MenuItem menuItem = menu.findItem(R.id.actionbar_filter);
        final SearchView searchView = (SearchView)menuItem.getActionView();
        // Integer.MAX_VALUE lifts the SearchView's default width cap so, with the other items
        // hidden, the field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                // Non-subscribers get the paywall dialog tagged
                // FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER, whose buttons come back through
                // onPositiveButtonClicked and onNegativeButtonClicked; returning false from an
                // expand listener keeps the action view collapsed.
                if (!MSCachedSubscription.getInstance().isSubscribed())
                {
                    AlertDialogFragment.showDialog(
                            StockListActivity.this.getSupportFragmentManager(),
                            FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER,
                            R.string.upsell_dialog_stocklistfilter_title,
                            R.string.upsell_dialog_stocklistfilter_message,
                            R.string.upsell_dialog_subscribeNow,
                            R.string.upsell_dialog_back,
                            false,
                            false,
                            null
                    );

                    // Note: onMenuItemActionExpand handling does not happen because we are showing dialog
                    return false;
                }

                // Hides every other menu item, and setIconified(false) then opens the text field
                // so typing can start at once.
                setOtherMenuItemsVisible(menu, menuItem, false);
                searchView.setIconified(false);

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                // Passing false clears the text without submitting it as a query.
                searchView.setQuery(null, false /*submit*/);

                // Expand the rest of the items
                setOtherMenuItemsVisible(menu, menuItem, true /*visible*/);

                // Hide the soft input keyboard
                InputMethodManager inputMgr = (InputMethodManager) StockListActivity.this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                // Makes the system rebuild the menu through onCreateOptionsMenu, so item
                // visibility and the SearchView start again from the menu resource.
                invalidateOptionsMenu();

                return true;
            }
        });

        // Typing and submitting both go to the same filter path, so the list is filtered live on
        // every keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returns false when no fragment is attached at R.id.stocklist, which tells the
            // SearchView the event was not handled.
            private boolean filterFragment(String query)
            {
                StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
                if (fragment != null)
                {
                    fragment.onQueryChanged(query);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return filterFragment(newText);
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return filterFragment(query);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ActionBarDrawerToggle will handle presses on the action bar icon
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        if (id == R.id.actionbar_addstockcurrency)
        {
            // The popup is anchored to the add item's own toolbar view; its two entries lead to
            // startAddStock and startAddCurrency, whose results return through onActivityResult.
            View menuItem = findViewById(R.id.actionbar_addstockcurrency);
            PopupMenu popup = new PopupMenu(this, menuItem); // context, the view (usually a button) that should be used as anchor
            popup.inflate(R.menu.addstockcurrency_popup);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    int id = item.getItemId();

                    if (id == R.id.popup_addstock)
                    {
                        startAddStock();
                        return true;
                    }
                    else if (id == R.id.popup_addcurrency)
                    {
                        startAddCurrency();
                        return true;
                    }
                    return false;
                }
            });

            popup.show(); // everything has been set up so show the popup now

            return true;
        }
        if (id == R.id.actionbar_sort)
        {
            // NO_GRAVITY keeps the default placement against the sort icon; only the toolbar
            // fallback below needs END alignment.
            int gravity = Gravity.NO_GRAVITY;
            View menuItem = findViewById(R.id.actionbar_sort);
            if (menuItem == null)
            {
                // Sort item is not on the toolbar, so anchor the popup to the toolbar's end
                menuItem = findViewById(R.id.toolbar_shared);
                gravity = Gravity.END;
            }
            PopupMenu popup = new PopupMenu(this, menuItem); // context, the view (usually a button) that should be used as anchor
            popup.setGravity(gravity);
            popup.inflate(R.menu.sortstocklist_popup);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
                    // The fragment's boolean answer becomes the popup's handled flag.
                    return fragment.onSortSelected(item.getItemId());  // let the fragment deal with it
                }
            });

            popup.show(); // everything has been set up so show the popup now

            return true;
        }
        if (id == R.id.actionbar_share)
        {
            shareApp();
            return true;
        }

        // Ids not handled here go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (periodicTimer != null)
        {
            // Cancelling discards the pending rating task so it cannot fire after the screen is
            // left; the field stays null until the first onPostResume that arms a timer, and a new
            // Timer is made on the next resume that shows no dialog.
            periodicTimer.cancel();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate, once the drawer's restored open or closed state is known,
        // makes the indicator match it.
        drawerToggle.syncState();
    }

    @Override
    protected void onPostResume() {
        // Runs after onResume, so the launch counters committed there are already visible to these
        // checks. Each later check runs only if no earlier one showed a dialog, so at most one of
        // the three dialogs appears per resume.
        super.onPostResume();

        boolean displayed = showUpgradeInfoIfNeeded();
        if(!displayed)
        {
            displayed = showSpecialMessageIfNeeded();
        }
        if(!displayed)
        {
            // No dialog displayed - check if we should show the upsell
            displayed = showUpsellIfNeeded();
        }

        if(!displayed)
        {
            // Still no dialog displayed - set a timer to check if we should show
            // the rating dialog later
            QuickStocksApp app = (QuickStocksApp) getApplication();
            // The delay before the rating request comes from the application's configuration.
            final long timeWaitMillis = app.getRatingShowAfterResumeMillis();

            periodicTimer = new Timer();
            // run() executes on the Timer's own background thread, not the main thread, so the
            // request is posted to the main thread, where its dialog is shown. The finishing check
            // skips the request if the activity is closing by the time the delay has passed.
            periodicTimer.schedule(new TimerTask() {
                public void run() {
                    if(!FragmentUtils.isActivityFinishing(StockListActivity.this))
                    {
                        runOnUiThread(StockListActivity.this::requestRating);
                    }
                }
            }, timeWaitMillis);
        }
    }

    /**
     * Reached on the main thread once the timer delay has passed. It returns early when rating is
     * disabled in the app configuration, or when rating is limited to subscribers and the user is
     * not subscribed.
     */
    private void requestRating()
    {
        QuickStocksApp app = (QuickStocksApp) getApplication();
        if (!app.isRatingEnabled())
        {
            return;
        }
        if(app.isRatingSubscribersOnly())
        {
            MSCachedSubscription subInst = MSCachedSubscription.getInstance();
            if(!subInst.isSubscribed())
            {
                return;
            }
        }

        // Both thresholds are read from the app configuration and only passed into rules; this
        // method does not compare them itself.
        int minLaunches = app.getRatingMinLaunches();
        long minMillisUsingApp = app.getRatingMinMillisActive();

        // The same string resource is used as the engagement's id and as the EngagementId property
        // below.
        EngagementSource engagementSource = new LovePrompt(getString(R.string.StockListActivity_Rating_Id), this, false);

        LinkedHashMap<String, String> extraProperties = new LinkedHashMap<>();
        extraProperties.put("EngagementId", getString(R.string.StockListActivity_Rating_Id));
        extraProperties.put("Subscribed", String.valueOf(MSCachedSubscription.getInstance().isSubscribed()));

        // Two rules take the configured thresholds; the interval rule gets 122 days, which
        // TimeUnit turns into 122 × 86,400,000 = 10,540,800,000 ms. Whether the prompt actually
        // appears is decided by the engagement source against these rules; this method only builds
        // the request and calls start().
        engagementSource.setRules(
                new DefaultRule(),
                new CountRule(1L),
                new IntervalRule(TimeUnit.DAYS.toMillis(122 /*days*/)),
                new MinLaunchesRule(minLaunches),
                new MinActiveTimeRule(minMillisUsingApp))
                .setExtraProperties(extraProperties)
                .setListener(new EngagementRequest.Listener() {
            @Override
            public void onResult(String id, boolean shown, boolean sentPositive, int numLaunches, String message)
            {
                // Each result logs exactly one event: shown with a positive answer logs the launch
                // count as well, shown without one logs the message, and not shown logs the
                // message as the reason.
                if(shown)
                {
                    if (sentPositive)
                    {
                        AnalyticsLogger.logEngagementShownEngaged(id, numLaunches, message);
                    }
                    else
                    {
                        AnalyticsLogger.logEngagementShownNotEngaged(id, message);
                    }
                }
                else
                {
                    AnalyticsLogger.logEngagementNotShown(id, message);
                }
            }
        }).start();
    }

    /**
     * Walks the top-level items by index and sets visibility on every item except the one passed
     * in; the != test compares object identity, which works because the same MenuItem instance
     * from findItem is passed.
     */
    private void setOtherMenuItemsVisible(Menu menu, MenuItem item, boolean visible)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem != item) // The filter menu item
            {
                menuItem.setVisible(visible);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        RefreshScheduler.disableWhenStopped(false);

        // Clear the footer message
        TextView messageText = findViewById(R.id.stocklist_footer_message);
        // The footer message is emptied on every resume so text from an earlier visit does not
        // linger.
        messageText.setText("");

        SharedPreferences settings = this.getSharedPreferences(getString(R.string.savedata_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Both counters default to 0 when absent. The first-launch time is written only while the
        // stored value is 0 or less, so it keeps the time of the first resume; the launch count
        // rises on every resume, so returning from the settings screen also counts.
        long firstLaunchMillis = settings.getLong(this.getString(R.string.savedata_first_launch_ms), 0);
        long numLaunches = settings.getLong(this.getString(R.string.savedata_num_launches), 0);

        if(firstLaunchMillis <= 0)
        {
            editor.putLong(this.getString(R.string.savedata_first_launch_ms), System.currentTimeMillis());
        }
        editor.putLong(this.getString(R.string.savedata_num_launches), numLaunches + 1);
        // commit() writes synchronously, so showSpecialMessageIfNeeded in the following
        // onPostResume reads the updated count.
        editor.commit();

        // show or hide 'Send Feedback'
        QuickStocksApp app = (QuickStocksApp) getApplication();
        MenuItem sendFeedbackMenuItem = navigationView.getMenu().findItem(R.id.nav_drawer_feedback);
        // The feedback entry's visibility is re-read from app configuration on each resume.
        sendFeedbackMenuItem.setVisible(app.shouldShowFeedbackButton());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only dialogs currently added are saved. putFragment stores a reference that onCreate
        // resolves with getFragment under the same tag; without it the fields would be null after
        // recreation while the dialog is still on screen, and showUpgradeInfoIfNeeded's showing
        // check would miss it.
        super.onSaveInstanceState(outState);

        FragmentManager fm = getSupportFragmentManager();

        // Dialog fragments have special treatment
        if ((newUserDialog != null) && newUserDialog.isAdded()) {
            fm.putFragment(outState, FRAGMENT_TAG_NEW_USER, newUserDialog);
        }

        if ((upgradeInfoDialog != null) && upgradeInfoDialog.isAdded()) {
            fm.putFragment(outState, FRAGMENT_TAG_UPGRADE_INFO, upgradeInfoDialog);
        }
    }

    /**
     * This and the three row actions below forward the clicked View to the list fragment, looked
     * up fresh on each call; a public method taking just a View is the shape a layout's onClick
     * attribute needs.
     */
    public void OnFullChartClick(View view)
    {
        StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
        fragment.OnFullChartClick(view);
    }

    public void OnReadNews(View view)
    {
        StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
        fragment.OnReadNews(view);
    }

    public void OnSetPriceAlert(View view)
    {
        StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
        fragment.OnSetPriceAlert(view);
    }

    public void OnShareStock(View view)
    {
        StockListFragment fragment = (StockListFragment)getSupportFragmentManager().findFragmentById(R.id.stocklist);
        fragment.OnShareStock(view);
    }

    private void shareApp()
    {
        // The share is logged only when ShareHelper.share returns true.
        if (ShareHelper.share(this, getResources().getText(R.string.title_intentchooser_share_app), new StringBuilder("Found a great stocks app!"),  new StringBuilder(getString(R.string.share_app_messagebody)), true ))
        {
            AnalyticsLogger.logShareApp();
        }
    }

    private void startAddCurrency()
    {
        Intent addStockIntent = new Intent(this, AddCurrencyActivity.class);
        // The request code 101 must match the currency branch in onActivityResult.
        this.startActivityForResult(addStockIntent, 101);
    }

    private void startAddStock()
    {
        Intent addStockIntent = new Intent(this, AddStockActivity.class);
        // The request code 100 must match the stock branch in onActivityResult.
        this.startActivityForResult(addStockIntent, 100 /*request code*/);
    }

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Non-null from creation until its dismiss button is pressed, which resets it to null; while
     * set, showSpecialMessageIfNeeded shows it again on resume instead of choosing another
     * message.
     */
    private AlertDialog specialMessageDialog;
    /**
     * Built once per activity instance and reused on later periodic upsells.
     */
    private AlertDialog upsellDialog;

    /**
     * Set by showNewUserDialog, restored in onCreate, and cleared in onDialogDone.
     */
    ViewPagerDialogFragment newUserDialog;
    UpgradeInfoFragment upgradeInfoDialog;
    private Timer periodicTimer;
    /**
     * These tags are shared by show, putFragment and getFragment; a tag changed in one place but
     * not the others breaks restoring the dialog.
     */
    private static final String FRAGMENT_TAG_NEW_USER = "NewUserDialogFragment";
    private static final String FRAGMENT_TAG_UPGRADE_INFO = "UpgradeInfoDialogFragment";
    private static final String FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER = "FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER";

    /**
     * The type of dialog to display
     */
    private enum StartupDialogKind
    {
        SD_None, // no welcome for you
        SD_NewUser, // for first time user
        SD_Upgrade, // for user who is upgrading from previous version
    }


    /**
     * Provide first time user / upgrade information when needed
     * @return true if dialog was displayed
     */
    private boolean showUpgradeInfoIfNeeded()
    {
        // If either startup dialog is already up, for example after a rotation, returning true
        // stops the later checks in onPostResume from stacking another dialog on top.
        if(FragmentUtils.isShowing(newUserDialog) || FragmentUtils.isShowing(upgradeInfoDialog))
        {
            // newUserDialog instance needs to be cleared before the below logic is applied
            return true;
        }

        StartupDialogKind startupDialog = StartupDialogKind.SD_None;

        SharedPreferences savedData = this.getSharedPreferences(getString(R.string.savedata_file_key), MODE_PRIVATE);
        // Read with a default of 0; this method never writes savedata_version.
        int latestVersionCode = savedData.getInt(getString(R.string.savedata_version), 0);

        // this is for any notices that need to be shown once only to both new and old users
        int upgradeInfoShownForVersionCode = savedData.getInt(getString(R.string.savedata_upgrade_info_shown), 0);

        // Both values 0 gives SD_NewUser; stored version 0 with marker 174 gives SD_None; a
        // non-zero stored version with a marker below 174 gives SD_Upgrade, which the switch below
        // treats as nothing to show.
        if (latestVersionCode == 0)
        {
            // new user
            if (upgradeInfoShownForVersionCode == 0)
            {
                startupDialog = StartupDialogKind.SD_NewUser;
            }
        }
        else if (upgradeInfoShownForVersionCode < 174)
        {
            startupDialog = StartupDialogKind.SD_Upgrade;
        }

        // Don't show the info again for this version of the app
        if(upgradeInfoShownForVersionCode != 174)
        {
            SharedPreferences.Editor editor = savedData.edit();
            editor.putInt(this.getString(R.string.savedata_upgrade_info_shown), 174);
            editor.commit();
        }

        switch(startupDialog)
        {
            case SD_NewUser:
                // true adds the rating page after the info page.
                showNewUserDialog(true);
                break;
            default:
                // nothing is shown to existing users
                return false;
        }

        return true;
    }

    /**
     * Provide any special once only messages
     * @return true if dialog was displayed
     */
    private boolean showSpecialMessageIfNeeded()
    {
        // Non-null means the dialog was created and not yet closed with its button; since it
        // cannot be cancelled, it is shown again on resume and still claims this resume's dialog
        // slot.
        if (specialMessageDialog != null)
        {
            // If it has been created, it must have been shown
            if(!specialMessageDialog.isShowing())
            {
                specialMessageDialog.show();
            }
            return true;
        }

        QuickStocksApp app = (QuickStocksApp) getApplication();
        ArrayList<SpecialMessage> messages = app.getSpecialMessages();

        SharedPreferences savedData = getSharedPreferences(getString(R.string.savedata_file_key), MODE_PRIVATE);
        String shownMessageIdsAccum = savedData.getString(getString(R.string.savedata_specialmessage_ids_shown), "");

        // The stored value is a comma-joined list of ids, so "A,B" becomes [A, B].
        List<String> shownList = Arrays.asList(shownMessageIdsAccum.split(","));

        long launchCount = savedData.getLong(getString(R.string.savedata_num_launches), 0);
        long curTimeMillis = System.currentTimeMillis();
        long millisFirstLaunch = savedData.getLong(getString(R.string.savedata_first_launch_ms), curTimeMillis);
        long millisSinceFirstLaunch = curTimeMillis - millisFirstLaunch;
        // Integer division floors: 47 hours since first launch gives 1 day. With no stored
        // first-launch time the default is now, which gives 0 days.
        long daysSinceFirstLaunch = millisSinceFirstLaunch/DateUtils.DAY_IN_MILLIS;

        SpecialMessage msgToShow = null;
        // Messages are scanned in list order and the first that passes wins; with launchCount 5
        // and 3 days elapsed, a message needing 4 launches and 3 days qualifies, while one needing
        // 6 launches is passed over.
        for (SpecialMessage msg : messages)
        {
            // ids starting with 'Test' are never shown
            if(!msg.id.startsWith("Test") && !shownList.contains(msg.id))
            {
                // id: unique id, minLaunches: minimum number of launches, minDays: minimum days after first launch
                if(launchCount >= msg.minLaunches && daysSinceFirstLaunch >= msg.minDays)
                {
                    msgToShow = msg; // first match wins
                    break;
                }
            }
        }

        if (msgToShow != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    // The dismiss button is the only way out; clearing the field lets a later
                    // resume pick the next unshown message.
                    dialog.dismiss();
                    specialMessageDialog = null;
                }
            });

            builder.setTitle(msgToShow.title); // title

            // API 24 and up take FROM_HTML_MODE_LEGACY; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(msgToShow.message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setMessage(Html.fromHtml(msgToShow.message));
            }

            specialMessageDialog = builder.create();

            // this prevents user from dismissing by the back button or touching
            // outside dialog. only way to get rid of it is to press the dismiss button
            specialMessageDialog.setCancelable(false);
            specialMessageDialog.setCanceledOnTouchOutside(false);
            specialMessageDialog.show();

            if(!msgToShow.id.startsWith("Test")) // if not a test message, then mark as being completed
            {
                // Store a list
                int len = shownMessageIdsAccum.length();
                // Appending builds the list: "" plus "X" gives "X", then "X" plus ",Y" gives
                // "X,Y", so each id is stored once and is skipped on later scans.
                shownMessageIdsAccum += (len > 0 ? "," : "");
                shownMessageIdsAccum += msgToShow.id;

                SharedPreferences.Editor editor = savedData.edit();
                editor.putString(getString(R.string.savedata_specialmessage_ids_shown), shownMessageIdsAccum);
                editor.commit();
            }

            // Logged each time a message is newly shown.
            AnalyticsLogger.logSpecialMessageShown(msgToShow.id);

            return true;
        }

        return false;
    }

    /**
     * Provide any subscribe upsells if needed
     * @return true if dialog was displayed
     */
    private boolean showUpsellIfNeeded()
    {
        MSCachedSubscription subInst = MSCachedSubscription.getInstance();
        // Subscribers never get the periodic upsell.
        if(subInst.isSubscribed())
        {
            return false;
        }

        long curTimeMillis = System.currentTimeMillis();
        SharedPreferences savedData = this.getSharedPreferences(getString(R.string.savedata_file_key), MODE_PRIVATE);
        // The default is the current time, so a missing key shows up as lastShownTimeMillis equal
        // to curTimeMillis; the first call just stores now and returns false, starting the wait
        // from first use.
        long lastShownTimeMillis = savedData.getLong(this.getString(R.string.savedata_stocklistactivity_upsell_lastshowntime), curTimeMillis);

        // First time, let them use app without any paywalls, but restart the wait timer
        if(lastShownTimeMillis == curTimeMillis)
        {
            SharedPreferences.Editor editor = savedData.edit();
            editor.putLong(this.getString(R.string.savedata_stocklistactivity_upsell_lastshowntime), curTimeMillis);
            editor.commit();
            return false;
        }

        // App has been used. Wait a bit before showing upsell.
        QuickStocksApp app = (QuickStocksApp) getApplication();
        long periodicUpsellMillis = app.getPeriodicUpsellMillis();
        // Example: with a 3-day period and a stored time of day 0, a resume on day 2 returns false
        // because 2 < 3, and a resume on day 4 goes on to show the dialog.
        if(curTimeMillis - lastShownTimeMillis < periodicUpsellMillis)
        {
            return false;
        }

        // Both buttons log the choice under the same source label; Accept also opens
        // SubscriptionsActivity.
        if(upsellDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setPositiveButton(R.string.upsell_dialog_subscribeNow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    AnalyticsLogger.logUpsellToSubscription("StockListActivity Periodic", "Accept");
                    Intent intent = new Intent(StockListActivity.this, SubscriptionsActivity.class);
                    StockListActivity.this.startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.upsell_dialog_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    AnalyticsLogger.logUpsellToSubscription("StockListActivity Periodic", "Decline");
                    dialog.dismiss();
                }
            });

            builder.setTitle(getString(R.string.upsell_dialog_removeads_title));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(getString(R.string.upsell_dialog_removeads_message), Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setMessage(Html.fromHtml(getString(R.string.upsell_dialog_removeads_message)));
            }

            upsellDialog = builder.create();

            // Back and outside touches cannot close it; only its two buttons can.
            upsellDialog.setCancelable(false);
            upsellDialog.setCanceledOnTouchOutside(false);
        }

        // The time is stored only when the dialog is actually shown; if it is already showing from
        // an earlier resume, the method returns true without restarting the wait.
        if (!upsellDialog.isShowing())
        {
            SharedPreferences.Editor editor = savedData.edit();
            editor.putLong(this.getString(R.string.savedata_stocklistactivity_upsell_lastshowntime), curTimeMillis);
            editor.commit();

            upsellDialog.show();
        }

        return true;
    }

    private void showNewUserDialog(boolean includeRateMe)
    {
        // Returns early if the welcome is already up, so no second copy is added.
        if(FragmentUtils.isShowing(newUserDialog))
        {
            return;
        }

        ArrayList<Class<? extends Fragment>> fragments = new ArrayList<>();

        // Add fragment for quickstocks info
        fragments.add(WelcomeInfoFragment.class);

        if(includeRateMe)
        {
            // Add fragment rating support
            fragments.add(WelcomeRatingFragment.class);
        }

        // A fresh dialog is made per call with the ordered page classes; it is shown under
        // FRAGMENT_TAG_NEW_USER, the tag that onSaveInstanceState and onCreate use.
        newUserDialog = new ViewPagerDialogFragment();
        newUserDialog.setSizePercents(0.90f, 0.70f, 0.50f, 0.90f);
        newUserDialog.setFragmentClasses(fragments);
        newUserDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoticeDialogFragment);

        newUserDialog.show(getSupportFragmentManager(), FRAGMENT_TAG_NEW_USER);
    }

    /**
     * Only the welcome dialog is tracked; clearing the field makes
     * FragmentUtils.isShowing(newUserDialog) false, so showUpgradeInfoIfNeeded goes back to its
     * normal checks.
     */
    @Override
    public void onDialogDone(ViewPagerDialogFragment dialog, int which)
    {
        // If the dialog was dismissed, we are done with it.
        if (dialog == newUserDialog)
        {
            // newUserDialog is done
            newUserDialog = null;
        }
    }

    /**
     * Routes button callbacks by tag; the filter paywall is the only tagged dialog this activity
     * raises, and Accept opens SubscriptionsActivity. Any other tag goes to
     * Assertions.failWithMessage.
     */
    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, String tag, Bundle data)
    {
        if(tag.contentEquals(FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER))
        {
            AnalyticsLogger.logUpsellToSubscription(FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER, "Accept");

            Intent intent = new Intent(this, SubscriptionsActivity.class);
            this.startActivity(intent);
        }
        else
        {
            Assertions.failWithMessage("Unknown dialog " + dialog.toString());
        }
    }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, String tag, Bundle data)
    {
        // Decline on the filter paywall only logs the choice; the filter stays collapsed.
        if (tag.contentEquals(FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER))
        {
            AnalyticsLogger.logUpsellToSubscription(FRAGMENT_TAG_PAYWALL_STOCKLIST_FILTER, "Decline");
        }
        else
        {
            Assertions.failWithMessage("Unknown dialog " + dialog.toString());
        }
    }
}
