/*
 * Runs a stock symbol search from the text box and shows the merged matches as tappable rows.
 * performSearch reads and normalises the query, cancels any requests still in flight and calls
 * startSearch, which clears the shared state and sends an autocomplete request and a full search
 * request through the shared Volley queue. Each request's callback stores its result or error
 * under the lock and calls updateResults. updateResults waits until both requests have answered,
 * then merges them. Tapping a row returns the chosen quote to the calling activity and closes this
 * screen.
 */
package com.cyronia.quickstocks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.analytics.AnalyticsLogger;
import app.exchange.ExchangeNames;
import app.quotes.QuoteInfo;
import app.quotes.QuoteListParser;
import app.quotes.SearchResultParser;
import app.quotes.VolleySingleton;
import app.util2.Assertions;
import app.widget.SearchResultView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AddStockActivity extends AppCompatActivity {

    /**
     * The request, result and error fields come in one group per request. Callbacks write a result
     * or an error under the lock, and updateResults treats a request as answered once either one
     * is non-null.
     */
    private SearchResultParser autocompleteRequest = null;
    private LinkedHashMap<String, QuoteInfo> autocompleteResults = null;
    private VolleyError autocompleteError = null;

    private QuoteListParser searchRequest = null;
    private LinkedHashMap<String, QuoteInfo> searchResults = null;
    private VolleyError searchError = null;

    /**
     * Kept so that error and no-match analytics events can report the query that produced them.
     */
    private String query;
    private Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stock);

        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText edittext = findViewById(R.id.stock_search_symbol);
        // Focusing the field at start lets the user type right away. The Search action on the
        // keyboard runs the same path as the search button.
        edittext.requestFocus();
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_stock, menu);
        return true;
    }

    public void onSymbolSearchButtonClicked(View v) {
        performSearch();
    }

    /**
     * Callers must already have cancelled the previous requests. Otherwise a late response from an
     * old query could fill one of the freshly cleared fields.
     */
    private void startSearch(String query) {
        synchronized(lock) {
            autocompleteResults = null;
            searchResults = null;
            autocompleteError = null;
            searchError = null;
        }

        // Set after the fields are cleared and before either request is queued, so every callback
        // logs this query.
        this.query = query;

        autocompleteRequest = new SearchResultParser(
                buildAutocompleteUrl(query),
                null,
                new Response.Listener<LinkedHashMap<String, QuoteInfo>>() {
                    @Override
                    public void onResponse(LinkedHashMap<String, QuoteInfo> result) {
                        synchronized (lock) {
                            // The listener assumes a parser never delivers a null map. If it did,
                            // updateResults would wait forever for this request.
                            Assertions.assertTrue(result != null);
                            autocompleteResults = result;
                        }
                        updateResults();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        synchronized (lock) {
                            autocompleteError = error;
                            // The 1L passed here and the 2L in the search callback tell the
                            // analytics which of the two requests failed.
                            AnalyticsLogger.logStockSearchError(AddStockActivity.this.query, 1L, autocompleteError.toString());
                        }
                        updateResults();
                    }
                }
                );
        // Both requests skip the response cache, so each search hits the network.
        autocompleteRequest.setShouldCache(false);
        RequestQueue queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(autocompleteRequest);

        searchRequest = new QuoteListParser(
                buildSearchUrl(query),
                null,
                new Response.Listener<LinkedHashMap<String, QuoteInfo>>() {
                    @Override
                    public void onResponse(LinkedHashMap<String, QuoteInfo> result) {
                        synchronized (lock) {
                            Assertions.assertTrue(result != null);
                            searchResults = result;
                        }
                        updateResults();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        synchronized (lock) {
                            searchError = error;
                            AnalyticsLogger.logStockSearchError(AddStockActivity.this.query, 2L, searchError.toString());
                        }
                        updateResults();
                    }
                }
        );
        searchRequest.setShouldCache(false);
        queue.add(searchRequest);
    }

    /**
     * The query is URL-encoded as UTF-8. The unencoded URL built first is only returned if the
     * encoding call throws.
     */
    private String buildAutocompleteUrl(String symbol) {
        String url = "https://mobile-query.finance.yahoo.com/v7/finance/autocomplete?query=" + symbol + "&region=US&lang=en-US";
        try {
            String sym = URLEncoder.encode(symbol, "UTF-8");
            url = "https://mobile-query.finance.yahoo.com/v7/finance/autocomplete?query=" + sym + "&region=US&lang=en-US";
        } catch (UnsupportedEncodingException e) {
            ;
        }
        return url;
    }

    /**
     * The query goes into the q parameter, URL-encoded as UTF-8, or appended raw if encoding
     * throws.
     */
    private String buildSearchUrl(String symbol) {
        StringBuilder sbUrl = new StringBuilder(
                "https://mobile-query");
        sbUrl.append(".finance.yahoo.com/v1/finance/search?newsCount=0");
        sbUrl.append("&q=");
        try {
            sbUrl.append(URLEncoder.encode(symbol, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sbUrl.append(symbol);
        }
        return sbUrl.toString();
    }

    /**
     * Does nothing until both requests have reported. Whichever callback arrives second builds the
     * whole display.
     */
    private void updateResults() {
        synchronized (lock) {
            if ((autocompleteResults == null) && (autocompleteError == null)) {
                return;
            }
            if ((searchResults == null) && (searchError == null)) {
                return;
            }
            // The error message is shown only when both requests failed. If just one failed, the
            // other's results are still listed.
            if ((autocompleteError != null) && (searchError != null)) {
                TextView ui = findViewById(R.id.stock_search_status);
                // A connection failure on either side takes priority. Other errors are shown as no
                // matches.
                if ((autocompleteError instanceof NoConnectionError) ||
                        (searchError instanceof NoConnectionError)) {
                    ui.setText("Please connect to the internet and try again...");
                } else {
                    ui.setText("No matches found.");
                }
                return;
            }

            TextView ui = findViewById(R.id.stock_search_status);

            // Search results go in first and keep their order. An autocomplete entry is added only
            // if no entry already there has the same symbol on the same resolved exchange. For
            // example, if the search returned one symbol on exchange X, autocomplete's entry for
            // that symbol on X is dropped, but the same symbol on exchange Y is appended.
            LinkedHashMap<String, QuoteInfo> combinedResults = new LinkedHashMap<>();
            if (searchResults != null) {
                combinedResults.putAll(searchResults);
            }
            if (autocompleteResults != null) {
                for (Map.Entry<String, QuoteInfo> a : autocompleteResults.entrySet()) {
                    if (isNewMatch(combinedResults, a.getValue())) {
                        combinedResults.put(a.getKey(), a.getValue());
                    }
                }
            }
            // This is also reached when one request failed and the other returned an empty map.
            if (combinedResults.size() < 1) {
                ui.setText("No matches found.");
                AnalyticsLogger.logStockSearchNoMatches(query);
                return;
            }

            ui.setText("Found " + combinedResults.size() + " matches:");

            LinearLayout searchResultRoot = findViewById(R.id.stock_search_results);
            // Clears the rows from any earlier display before adding the new ones.
            searchResultRoot.removeAllViews();

            for (Map.Entry<String, QuoteInfo> e : combinedResults.entrySet()) {
                QuoteInfo item = e.getValue();
                final SearchResultView resultView = new SearchResultView(this, R.layout
                        .button_stock_search_result);
                // The tag holds a QuoteInfo built from the item, and the click handler sends that
                // tagged object back.
                resultView.setTag(new QuoteInfo(item));
                resultView.setChildText(R.id.button_text_fullname, item.name);
                resultView.setChildText(R.id.button_text_exchange_symbol,
                        ExchangeNames.exchangeFor(item.exchange, item.symbol) + ": " + ExchangeNames.baseSymbol(item.symbol));

                // Puts the chosen quote in a bundle under "SearchResult" and returns it with
                // RESULT_OK. The caller must read the same key.
                resultView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent result = new Intent();
                        Bundle b = new Bundle();
                        b.putParcelable("SearchResult", (QuoteInfo) resultView.getTag());
                        result.putExtras(b);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });

                searchResultRoot.addView(resultView);
            }

            ScrollView sv = findViewById(R.id.stock_search_scrollview);
            // Scrolls back to the top so the first match is visible after a new search.
            sv.scrollTo(0, 0);

            AnalyticsLogger.logStockSearchFoundMatches(query, combinedResults.size());
        }
    }

    /**
     * Returns false when any existing entry has exactly the same symbol and the same exchange from
     * ExchangeNames.exchangeFor. This is a linear scan, so merging costs one pass over the
     * combined map per autocomplete entry.
     */
    private boolean isNewMatch(LinkedHashMap<String, QuoteInfo> combinedResults, QuoteInfo newItem) {
        for (Map.Entry<String, QuoteInfo> item : combinedResults.entrySet()) {
            QuoteInfo existingItem = item.getValue();
            if (newItem.symbol.contentEquals(existingItem.symbol)) {
                if (ExchangeNames.exchangeFor(newItem.exchange, newItem.symbol).contentEquals(
                        ExchangeNames.exchangeFor(existingItem.exchange, existingItem.symbol))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void performSearch() {
        EditText edittext = findViewById(R.id.stock_search_symbol);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

        String symbol = edittext.getText().toString();
        // Locale.US keeps the upper-casing independent of the device language. For example, a
        // Turkish locale would map "i" to a dotted capital.
        symbol = symbol.trim().toUpperCase(Locale.US);

        // A blank query returns before any cancellation, so earlier requests and results are left
        // as they were.
        if (symbol.length() == 0) {
            return;
        }

        // Cancelling the old requests stops Volley from delivering their responses, so they cannot
        // mix with the new query's results.
        if (autocompleteRequest != null) {
            autocompleteRequest.cancel();
            autocompleteRequest = null;
        }
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }

        TextView ui = findViewById(R.id.stock_search_status);
        ui.setText("Searching...");
        ((LinearLayout) findViewById(R.id.stock_search_results)).removeAllViews();
        startSearch(symbol);
    }
}
