/*
 * Sends the app's analytics events to Firebase Analytics. Most log methods fill a Bundle through
 * the put helpers and then pass it with a fixed event name to the instance from getAnalytics. Each
 * parameter takes a numbered slot: its descriptive name goes under "K<n>" and its value under
 * "V<n>", so the names travel inside the event data. String values are capped at 100 characters,
 * except chart exception text, which is split over several slots. Share events use Firebase's
 * standard parameter keys instead, and the in-app purchase events get their name prefix from a
 * string resource.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyronia.quickstocks.QuickStocksApp;
import com.cyronia.quickstocks.R;

import app.activity.ActivityValidator;
import app.util2.Assertions;
import app.text.StringUtils;

import org.json.JSONException;

/**
 * Every method is static and ends in getAnalytics(), so no setup call is needed first, as long as
 * QuickStocksApp.getInstance() can supply an application context.
 */
public final class AnalyticsLogger {
    public static void logSpecialMessageShown(String messageId) {
        Bundle params = new Bundle();
        // Slot 1 becomes K1="MessageId" and V1 the id cut to 100 characters; messageId must be
        // non-null because putStringParam calls substring on it.
        putStringParam(params, 1, "MessageId", messageId);
        getAnalytics().logEvent("SpecialMessageShown", params);
    }

    public static void logAnalyticsEnabled(boolean enabled) {
        // Only records that the choice was made, through the event name alone with no parameters;
        // it does not switch collection on or off, which setCollectionEnabled does.
        if(enabled) getAnalytics().logEvent("EnableAnalytics", null);
        else getAnalytics().logEvent("DisableAnalytics", null);
    }

    public static void logEngagementShownEngaged(String engagementId, int engagementResult, String title) {
        // Slots are numbered 1, 2, 3 in call order; reusing a number within one event would trip
        // the empty-slot assertions in the put helpers.
        Bundle params = new  Bundle();
        putStringParam(params, 1, "engagementId", engagementId);
        // The int is widened to long and stored as a number in V2, so unlike the string slots it
        // is never truncated.
        putLongParam(params,2, "engagementResult", engagementResult);
        putStringParam(params, 3, "description", title);
        getAnalytics().logEvent("msengage_shown_engaged", params);
    }

    public static void logEngagementShownNotEngaged(String engagementId, String title) {
        Bundle params = new  Bundle();
        putStringParam(params, 1, "engagementId", engagementId);
        putStringParam(params, 2, "description", title);
        getAnalytics().logEvent("msengage_shown_notengaged", params);
    }

    public static void logEngagementNotShown(String engagementId, String title) {
        Bundle params = new  Bundle();
        putStringParam(params, 1, "engagementId", engagementId);
        putStringParam(params, 2, "description", title);
        getAnalytics().logEvent("msengage_notshown", params);
    }

    public static void logStockInfoExpanded(String itemType, String exchange_symbol, String fullChartTimeframeText) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ItemType", itemType);
        putStringParam(params, 2, "ExchangeSymbol", exchange_symbol);
        putStringParam(params, 3, "FullChartTimespan", fullChartTimeframeText);
        getAnalytics().logEvent("StockInfo_Expanded", params);
    }

    /**
     * The collapse event carries no timespan, only the item type and symbol that the expand event
     * also sends in slots 1 and 2.
     */
    public static void logStockInfoCollapsed(String itemType, String exchange_symbol) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ItemType", itemType);
        putStringParam(params, 2, "ExchangeSymbol", exchange_symbol);
        getAnalytics().logEvent("StockInfo_Collapsed", params);
    }

    public static void logStockInfoSetChartTimespan(String exchange_symbol, String timespan) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ExchangeSymbol", exchange_symbol);
        // The name stored in K2 is sent exactly as written here, so reports that read this event
        // must match it character for character.
        putStringParam(params, 2, "Timepan", timespan);
        getAnalytics().logEvent("StockInfo_SetChartTimespan", params);
    }

    /**
     * searchMethod goes in V2 as a number, while the search text and error message take string
     * slots, so an exception message longer than 100 characters arrives cut off.
     */
    public static void logStockSearchError(String text, long searchMethod, String exceptionMessage) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "SearchText", text);
        putLongParam(params, 2, "SearchMethod", searchMethod);
        putStringParam(params, 3, "Error", exceptionMessage);
        getAnalytics().logEvent("StockSearch_Error", params);
    }

    public static void logStockSearchNoMatches(String text) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "SearchText", text);
        getAnalytics().logEvent("StockSearch_NoMatches", params);
    }

    /**
     * The no-match and found-match cases are separate events, so only the found case carries a
     * NumMatches count.
     */
    public static void logStockSearchFoundMatches(String text, long numMatches) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "SearchText", text);
        putLongParam(params, 2, "NumMatches", numMatches);
        getAnalytics().logEvent("StockSearch_FoundMatches", params);
    }

    public static void logStockListItemAdded(String itemType, String exchange_symbol) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ItemType", itemType);
        putStringParam(params, 2, "ExchangeSymbol", exchange_symbol);
        getAnalytics().logEvent("StockList_ItemAdded", params);
    }

    public static void logStockListItemRemoved(String itemType, String exchange_symbol) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ItemType", itemType);
        putStringParam(params, 2, "ExchangeSymbol", exchange_symbol);
        getAnalytics().logEvent("StockList_ItemRemoved", params);
    }

    /**
     * numMatches is the count the caller passes for this filter; it is stored as a long in V2.
     */
    public static void logStockListFilter(String filter, long numMatches) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "Filter", filter);
        putLongParam(params, 2, "NumMatches", numMatches);
        getAnalytics().logEvent("StockList_Filter", params);
    }

    public static void logStockListSort(String method) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "Method", method);
        getAnalytics().logEvent("StockList_SortList", params);
    }

    public static void logStockListViewed(long stocklistLength) {
        Bundle params = new Bundle();
        putLongParam(params, 1, "StockListLength", stocklistLength);
        getAnalytics().logEvent("StockList_ViewList", params);
    }

    public static void logStockInfoNewsNoNews(String exchange_symbol) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ExchangeSymbol", exchange_symbol);
        getAnalytics().logEvent("StockInfo_NewsNoNews", params);
    }

    public static void logStockInfoNewsUpdateError(String exchange_symbol, String errorMsg) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ExchangeSymbol", exchange_symbol);
        putStringParam(params, 2, "Error", errorMsg);
        getAnalytics().logEvent("StockInfo_NewsUpdateError", params);
    }

    public static void logNewsNoNews(String exchange_symbol) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ExchangeSymbol", exchange_symbol);
        getAnalytics().logEvent("News_NoNews", params);
    }

    public static void logNewsUpdateError(String exchange_symbol, String error) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ExchangeSymbol", exchange_symbol);
        putStringParam(params, 2, "Error", error);
        getAnalytics().logEvent("News_UpdateError", params);
    }

    /**
     * Events without parameters pass null instead of an empty Bundle; Firebase's logEvent accepts
     * a null parameter bundle.
     */
    public static void logAdAppOpenLoaded() {
        getAnalytics().logEvent("Ad_AppOpen_Loaded", null);
    }

    public static void logAdAppOpenFailedToLoad(String errorMsg) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ErrorDesc", errorMsg);
        getAnalytics().logEvent("Ad_AppOpen_FailedToLoad", params);
    }

    public static void logAdAppOpenClicked() {
        getAnalytics().logEvent("Ad_AppOpen_Clicked", null);
    }

    public static void logAdAppOpenImpression() {
        getAnalytics().logEvent("Ad_AppOpen_Impression", null);
    }

    /**
     * Interstitial and banner events carry the ad system name in slot 1, while app-open and native
     * events carry none.
     */
    public static void logAdInterstitialLoaded(String adSystemName) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        getAnalytics().logEvent("Ad_Interstitial_Loaded", params);
    }

    /**
     * Failure events put the error text after the ad system, in slot 2, cut to 100 characters.
     */
    public static void logAdInterstitialFailedToLoad(String adSystemName, String errorMsg) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        putStringParam(params, 2, "ErrorDesc", errorMsg);
        getAnalytics().logEvent("Ad_Interstitial_FailedToLoad", params);
    }

    public static void logAdInterstitialClicked(String adSystemName) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        getAnalytics().logEvent("Ad_Interstitial_Clicked", params);
    }

    public static void logAdInterstitialImpression(String adSystemName) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        getAnalytics().logEvent("Ad_Interstitial_Impression", params);
    }

    public static void logAdNativeLoaded() {
        getAnalytics().logEvent("Ad_Native_Loaded", null);
    }

    public static void logAdNativeFailedToLoad(String errorMsg) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ErrorDesc", errorMsg);
        getAnalytics().logEvent("Ad_Native_FailedToLoad", params);
    }

    public static void logAdNativeClicked() {
        getAnalytics().logEvent("Ad_Native_Clicked", null);
    }

    public static void logAdNativeImpression() {
        getAnalytics().logEvent("Ad_Native_Impression", null);
    }

    public static void logAdBannerClicked(String adSystemName) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        getAnalytics().logEvent("Ad_Banner_Clicked", params);
    }

    public static void logAdBannerImpression(String adSystemName) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        getAnalytics().logEvent("Ad_Banner_Impression", params);
    }

    public static void logAdBannerLoaded(String adSystemName) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        getAnalytics().logEvent("Ad_Banner_Loaded", params);
    }

    public static void logAdBannerFailedToLoad(String adSystemName, String errorMsg) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdSystem", adSystemName);
        putStringParam(params, 2, "ErrorDesc", errorMsg);
        getAnalytics().logEvent("Ad_Banner_FailedToLoad", params);
    }

    /**
     * The boolean is sent as the string "true" or "false", because the helpers offer only string
     * and long slots.
     */
    public static void logAdBlockerChecked(boolean result) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "AdBlockerFound", Boolean.toString(result));
        getAnalytics().logEvent("AdBlockerChecked", params);
    }

    public static void logSetPriceAlerts(String exchange_symbol, String alerts) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ExchangeSymbol", exchange_symbol);
        putStringParam(params, 2, "Alerts", alerts);
        getAnalytics().logEvent("PriceAlert_SetAlerts", params);
    }

    /**
     * All three counts go in numeric slots, so they can be summed or averaged in reports, unlike
     * values sent as text.
     */
    public static void logPriceAlertsOnLoad(long numAlertHigh, long numAlertLow, long stockListLength) {
        Bundle params = new Bundle();
        putLongParam(params, 1, "NumAlertHigh", numAlertHigh);
        putLongParam(params, 2, "NumAlertLow", numAlertLow);
        putLongParam(params, 3, "StockListLength", stockListLength);
        getAnalytics().logEvent("OnLoad_PriceAlerts", params);
    }

    public static void logGetCountryCodeFailed(String errorMsg) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ErrorDesc", errorMsg);
        getAnalytics().logEvent("GetCountryCode_Fail", params);
    }

    public static void logGetCountryCodeSuccess(String countryCode) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "CountryCode", countryCode);
        getAnalytics().logEvent("GetCountryCode_Success", params);
    }

    /**
     * Five string slots, each cut to 100 characters: a long URL or error body loses everything
     * past that point, unlike the chunked exception text in the chart loader events.
     */
    public static void logStockUpdateError(String exchange, String symbol, String requestUrl, String errorDesc, String errorContents) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "Exchange", exchange);
        putStringParam(params, 2, "Symbol", symbol);
        putStringParam(params, 3, "URL", requestUrl);
        putStringParam(params, 4, "Reason", errorDesc);
        putStringParam(params, 5, "ErrorContents", errorContents);
        getAnalytics().logEvent("StockUpdate_Error", params);
    }

    /**
     * Type and reason are text, while the cancelled and total task counts are numeric slots 2 and
     * 3.
     */
    public static void logStockUpdateCancelled(String type, long numTasksCancelled, long numTasksTotal, String msg) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "UpdateType", type);
        putLongParam(params, 2, "NumTasksCancelled", numTasksCancelled);
        putLongParam(params, 3, "NumTasksTotal", numTasksTotal);
        putStringParam(params, 4, "Reason", msg);
        getAnalytics().logEvent("StockUpdate_Cancelled", params);
    }

    public static void logStockUpdateThreadPoolFull(String exceptionStr) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ErrorDesc", exceptionStr);
        getAnalytics().logEvent("StockUpdate_ThreadPoolFull", params);
    }

    /**
     * The exception's canonical class name and its toString text go in separate slots, and both
     * are truncated at 100 characters.
     */
    public static void logStockUpdateConnectionError(String exchange, String symbol, String url, Exception exception) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "Exchange", exchange);
        putStringParam(params, 2, "Symbol", symbol);
        putStringParam(params, 3, "URL", url);
        putStringParam(params, 4, "ExceptionType", exception.getClass().getCanonicalName());
        putStringParam(params, 5, "ExceptionToString", exception.toString());
        getAnalytics().logEvent("StockUpdate_ConnectionError", params);
    }

    public static void logFixableError(String errorMessage) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "ErrorDesc", errorMessage);
        getAnalytics().logEvent("FixableError", params);
    }

    /**
     * Uses Firebase's predefined share event and standard parameter keys directly instead of K/V
     * slots, so the truncation and empty-slot checks of putStringParam do not apply.
     */
    public static void logShareItem(String type, String id) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        getAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * The same share event as logShareItem, with content type and item id both fixed to "app".
     */
    public static void logShareApp() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "app");
        getAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    public static void logUpsellToSubscription(String from, String result) {
        // The assertion runs before anything is logged; from must be non-empty according to
        // StringUtils.isEmpty, while result gets no such check.
        Assertions.assertTrueWithMessage("Event_UpsellToSubscription got a null or empty string for 'from'", !StringUtils.isEmpty(from));
        Bundle params = new Bundle();
        putStringParam(params, 1, "from", from);
        putStringParam(params, 2, "result", result);
        getAnalytics().logEvent("UpsellToSubscription", params);
    }

    /**
     * The in-app purchase events build their name at call time from the analytics_iap_prefix
     * string resource plus a fixed suffix, so changing that resource renames all of them together;
     * the context is fetched only to read it.
     */
    public static void logProductQuery(String result) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "result", result);
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        getAnalytics().logEvent(context.getResources().getString(R.string.analytics_iap_prefix) + "product_query", params);
    }

    /**
     * descOrToken goes in slot 2 like any string, so only its first 100 characters are sent.
     */
    public static void logEntitlementQuery(String result, String descOrToken) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "result", result);
        putStringParam(params, 2, "desc", descOrToken);
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        getAnalytics().logEvent(context.getResources().getString(R.string.analytics_iap_prefix) + "entitlement_query", params);
    }

    /**
     * No parameters are attached: the prefixed event name alone records the success.
     */
    public static void logRemoteVerificationSuccess() {
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        getAnalytics().logEvent(context.getResources().getString(R.string.analytics_iap_prefix) + "verification_remote_success", null);
    }

    public static void logNewSubscription(String result) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "result", result);
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        getAnalytics().logEvent(context.getResources().getString(R.string.analytics_iap_prefix) + "new_subscription", params);
    }

    public static void logResubscribe(String result) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "result", result);
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        getAnalytics().logEvent(context.getResources().getString(R.string.analytics_iap_prefix) + "resubscribe", params);
    }

    /**
     * The reason is stored under its own key name, VerifiedLocallyReason, where the other purchase
     * events use "result".
     */
    public static void logVerifiedLocally(String reason) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "VerifiedLocallyReason", reason);
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        getAnalytics().logEvent(context.getResources().getString(R.string.analytics_iap_prefix) + "verification_local_success", params);
    }

    public static void logRemoteVerificationFailed(String result) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "result", result);
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        getAnalytics().logEvent(context.getResources().getString(R.string.analytics_iap_prefix) + "remote_verification_failed", params);
    }

    public static void logChartLoaderError(Context context, String url, VolleyError error) {
        Bundle params = new Bundle();
        // Network availability is checked when this method runs and is sent as "true" or "false".
        putStringParam(params, 1, "HasNetworkConnection", Boolean.toString(ActivityValidator.hasNetworkConnection(context)));
        putStringParam(params, 2, "RequestUrl", url);
        // When the error carries no networkResponse, 0 is sent in place of an HTTP status code.
        putLongParam(params, 3, "NetworkResponse.statusCode", error.networkResponse == null ? 0 : error.networkResponse.statusCode);
        // The exception text fills slots 4, 5, and so on, so it must stay the last parameter: a
        // 230-character text takes slots 4 to 6, and a parameter added at slot 5 would fail the
        // empty-slot assertion.
        putChunkedStringParam(params, 4, "Exception", error.toString());
        getAnalytics().logEvent("ChartLoader_Error", params);
    }

    public static void logChartLoaderJsonError(Context context, String url, JSONException jsonException) {
        Bundle params = new Bundle();
        putStringParam(params, 1, "HasNetworkConnection", Boolean.toString(ActivityValidator.hasNetworkConnection(context)));
        putStringParam(params, 2, "RequestUrl", url);
        // Chunking starts at slot 3 here, because this event has no status code slot.
        putChunkedStringParam(params, 3, "Exception", jsonException.toString());
        getAnalytics().logEvent("ChartLoader_JSONError", params);
    }

    public static void setCollectionEnabled(boolean enabled) {
        // Changes whether Firebase collects data at all; unlike logAnalyticsEnabled, it sends no
        // event.
        getAnalytics().setAnalyticsCollectionEnabled(enabled);
    }

    public static void setUserProperty(String propertyName, String propertyValue) {
        // Passed straight to Firebase with no slot encoding or truncation, so only Firebase's own
        // limits on name and value apply.
        getAnalytics().setUserProperty(propertyName, propertyValue);
    }

    /**
     * Writes the descriptive name into K<n> and the number into V<n>; for example n=2,
     * "NumMatches", 7 gives K2="NumMatches" and V2=7L. Names are cut to 100 characters, and the
     * assertions require both slots to be empty, so each n can be used once per Bundle.
     */
    private static void putLongParam(Bundle bundle, int n, String key, long value) {
        String keyParam = String.format("K%d", n);
        String valueParam = String.format("V%d", n);
        Assertions.assertTrue(bundle.get(keyParam) == null);
        Assertions.assertTrue(bundle.get(valueParam) == null);
        bundle.putString(keyParam, key.substring(0, Math.min(key.length(), 100)));
        bundle.putLong(valueParam, value);
    }

    /**
     * Uses the same slot scheme as putLongParam, but the value is also a string cut to its first
     * 100 characters, so a 140-character error keeps characters 0 to 99. Neither key nor value may
     * be null, since substring is called on both.
     */
    private static void putStringParam(Bundle bundle, int n, String key, String value) {
        String keyParam = String.format("K%d", n);
        String valueParam = String.format("V%d", n);
        Assertions.assertTrue(bundle.get(keyParam) == null);
        Assertions.assertTrue(bundle.get(valueParam) == null);
        bundle.putString(keyParam, key.substring(0, Math.min(key.length(), 100)));
        bundle.putString(valueParam, value.substring(0, Math.min(value.length(), 100)));
    }

    // Splits a long value into 100-character pieces stored under consecutive parameter slots.
    private static void putChunkedStringParam(Bundle params, int n, String name, String value) {
        int i = 0;
        // A do-while, so an empty value still writes one empty chunk at slot n. With 250
        // characters and n=4, Exception0 takes slot 4 (0-99), Exception1 slot 5 (100-199) and
        // Exception2 slot 6 (200-249); the loop then stops because 300 is not below 250.
        do {
            // Each chunk is at most 100 characters already, so putStringParam's own truncation
            // never cuts it further.
            putStringParam(params, n + i, String.format("%s%d", name, i), value.substring(100 * i, Math.min(value.length(), 100 * (i + 1))));
            ++i;
        } while (100 * i < value.length());
    }

    private static FirebaseAnalytics getAnalytics() {
        // The instance is looked up from the application context on every call rather than cached;
        // FirebaseAnalytics.getInstance returns a shared instance, so repeated calls do not create
        // new clients.
        Context context = QuickStocksApp.getInstance().getApplicationContext();
        Assertions.assertTrue(context != null);
        return FirebaseAnalytics.getInstance(context);
    }
}
