/*
 * Launch screen that waits a fixed time and then routes on, based on the application's remote
 * config flags: to a forced-update dialog, to an optional-update dialog, or to the welcome or
 * stock list screen. When no stock list is stored yet, it asks a country-detection URL for a code
 * in the meantime and passes whatever value it holds to the next screen. As the app-open ad
 * listener, it decides when such an ad may show, routes on when the ad is dismissed, and clears
 * the pending timer on ad timeout.
 */
package com.cyronia.quickstocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;
import com.cyronia.mslibraries.msengage.msengage_core.stats.AppStatsEntity;

import app.ads.AppOpenAdListener;
import app.analytics.AnalyticsLogger;
import app.database.StockInfoDatabaseHelper;
import app.quotes.VolleySingleton;
import app.util2.Assertions;
import util.StoreLinks;

public class SplashScreenActivity extends Activity implements AppOpenAdListener
{
  /**
   * Holds "NotReceivedInTime" until a reply arrives, "HasStockList" when no request is made, an
   * empty string after a failed request, and otherwise the reply text.
   */
  private String m_CountryCode = "NotReceivedInTime";
  private StringRequest m_CountryRequest = null;
  private Trace m_CountryDetectTrace = null;
  private Handler m_SplashHandler = null;
  private boolean m_HasStockList = false;


  private void fetchCountryCode(int timeoutMs)
  {
    // Expects no trace in progress; both listeners and onStop set the field back to null.
    Assertions.assertTrue(m_CountryDetectTrace == null);
    m_CountryDetectTrace = FirebasePerformance.getInstance().newTrace("GetCountryCode");
    m_CountryDetectTrace.start();

    m_CountryRequest =
        new StringRequest(Request.Method.GET, getString(R.string.countrydetect_url),
              new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                  // Newlines are stripped, so a reply of "US\n" becomes "US".
                  m_CountryCode = response.replace("\n", "");
                  AnalyticsLogger.logGetCountryCodeSuccess(m_CountryCode);
                  m_CountryDetectTrace.putAttribute("Result", "Success");
                  m_CountryDetectTrace.putAttribute("CountryCode", m_CountryCode);
                  m_CountryDetectTrace.stop();
                  m_CountryDetectTrace = null;
                }
              },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              m_CountryCode = "";
              AnalyticsLogger.logGetCountryCodeFailed(error.toString());
              m_CountryDetectTrace.putAttribute("Result", "Fail");
              m_CountryDetectTrace.putAttribute("Error", error.toString());
              m_CountryDetectTrace.stop();
              m_CountryDetectTrace = null;
            }
          });

    // Caching is off so every launch asks the server again.
    m_CountryRequest.setShouldCache(false);
    // Volley policy: timeoutMs for the first attempt, one retry, backoff multiplier 1.
    m_CountryRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1));
    VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(m_CountryRequest);
  }

  private boolean hasStockListInDb()
  {
    // Check if we have a stock symbols list, before we make a request.
    final StockInfoDatabaseHelper stockInfoDatabaseHelper = new StockInfoDatabaseHelper(this);
    final SQLiteDatabase db = stockInfoDatabaseHelper.getReadableDatabase();
    // Counts rows in the same stockinfo table that StockInfoSaveService fills.
    long count = DatabaseUtils.queryNumEntries(db, "stockinfo");

    stockInfoDatabaseHelper.close();
    return count > 0;
  }

  private void routeToNextScreen()
  {
    QuickStocksApp app = (QuickStocksApp) getApplication();
    // A forced update takes priority: if both flags are true, only the forced dialog appears.
    if (app.isUpdateRequired()) {
      showForcedUpdateDialog();
    } else if (app.isNewVersionAvailable()) {
      showOptionalUpdateDialog();
    } else {
      openMainScreen();
    }
  }

  private void openAppStoreForUpdate()
  {
    StoreLinks.openStoreListing(SplashScreenActivity.this, getPackageName());
  }

  private void showForcedUpdateDialog()
  {
    Dialog mainDialog;
    androidx.appcompat.app.AlertDialog.Builder builder;

    builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    builder.setPositiveButton(R.string.update_button_updateNow, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        openAppStoreForUpdate();
        finish();
      }
    });
    builder.setNegativeButton(R.string.update_button_exit, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    builder.setMessage(getString(R.string.update_message_force)).setTitle(getString(R.string.update_title));
    mainDialog = builder.create();
    // Back and outside touches cannot dismiss it, so the user must pick a button, and both buttons
    // finish the activity.
    mainDialog.setCancelable(false);
    mainDialog.setCanceledOnTouchOutside(false);
    mainDialog.show();
  }

  private void showOptionalUpdateDialog()
  {
    Dialog optionalDialog;
    androidx.appcompat.app.AlertDialog.Builder builder;

    builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    builder.setPositiveButton(R.string.update_button_updateNow, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        openAppStoreForUpdate();
        finish();
      }
    });
    builder.setNegativeButton(R.string.update_button_later, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Choosing later continues normally, with the update ignored for this launch.
        openMainScreen();
      }
    });
    builder.setMessage(getString(R.string.update_message_warn)).setTitle(getString(R.string.update_title));
    optionalDialog = builder.create();
    optionalDialog.setCancelable(false);
    optionalDialog.setCanceledOnTouchOutside(false);
    optionalDialog.show();
  }

  private void openMainScreen()
  {
    Intent mainIntent;
    // Both destinations get the same CountryCode extra, and finish removes the splash from the
    // back stack.
    if (isDisclaimerAccepted()) {
      mainIntent = new Intent(this, StockListActivity.class);
      mainIntent.putExtra("CountryCode", m_CountryCode);
      startActivity(mainIntent);
    } else {
      mainIntent = new Intent(this, WelcomeActivity.class);
      mainIntent.putExtra("CountryCode", m_CountryCode);
      startActivity(mainIntent);
    }
    finish();
  }

  private boolean isDisclaimerAccepted()
  {
    final SharedPreferences prefs = getSharedPreferences(getString(R.string.savedata_file_key), MODE_PRIVATE);
    int version = prefs.getInt(getString(R.string.savedata_version), 0);
    boolean accepted = prefs.getBoolean(getString(R.string.savedata_disclaimer_accepted), false);
    // Acceptance counts only when the saved version equals 174; e.g. accepted true with nothing
    // saved (version 0) returns false and leads to WelcomeActivity.
    if (174 != version) {
      return false;
    }
    return accepted;
  }

  @Override
  public void onAdDismissed()
  {
    routeToNextScreen();
  }

  @Override
  public void onAdTimeout()
  {
    // Removes every pending post on the splash handler, including the delayed routeToNextScreen
    // posted in onStart.
    m_SplashHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public boolean canShowAppOpenAd(AppStatsEntity stats)
  {
    QuickStocksApp app = (QuickStocksApp) getApplication();

    // e.g. a non-subscriber with app-open enabled, a first launch 8 days ago and 15 launches
    // passes the default thresholds of 7 days and 14 launches; null stats always yield false.
    return   !MSCachedSubscription.getInstance().isSubscribed() &&
              app.isAppOpenEnabled() &&
              stats != null &&
              (System.currentTimeMillis() - stats.appFirstLaunchMillis) >= app.getAppOpenMinMillisSinceFirstLaunch() &&
              stats.appLaunchCount >= app.getAppOpenMinLaunchCount();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splash_screen);

    // With a stored list, no network request is made and onStart uses the shorter delay.
    m_HasStockList = hasStockListInDb();
    if (m_HasStockList) {
      m_CountryCode = "HasStockList";
    } else {
      fetchCountryCode(3000);
    }

    Assertions.assertTrueWithMessage("Unknown build flavor", true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
    return true;
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // A new handler is created on each start; onStop clears it, so returning to this activity
    // restarts the full delay.
    m_SplashHandler = new Handler(Looper.getMainLooper());

    long splashDuration;
    // The 3000 ms delay matches the request timeout passed in onCreate, so the first attempt can
    // finish before routing.
    if (m_HasStockList) {
      splashDuration = 1500;
    } else {
      splashDuration = 3000;
    }

    m_SplashHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        routeToNextScreen();
      }
    }, splashDuration);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if (m_CountryRequest != null) {
      // Cancelling stops Volley from delivering a response to the listeners after this point; the
      // trace is then dropped without being stopped.
      m_CountryRequest.cancel();
    }
    if (m_CountryDetectTrace != null) {
      m_CountryDetectTrace = null;
    }
    // Never null here, because onStart always runs before onStop.
    m_SplashHandler.removeCallbacksAndMessages(null);
  }
}
