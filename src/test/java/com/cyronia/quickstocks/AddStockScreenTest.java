/*
 * Drives the stock search screen against a local server. Text in the symbol box is searched
 * through the keyboard's search action, the status line reports the outcome, and each match
 * becomes a row that returns a QuoteInfo when tapped. setUp starts LocalServer before building the
 * activity, and tearDown stops it. One test runs an HTTP server of its own through the
 * quickstocks.server system property, so that search and autocomplete answers can be merged.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.quotes.QuoteInfo;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AddStockScreenTest {

    private LocalServer server;
    private AddStockActivity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        activity = Robolectric.buildActivity(AddStockActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Searches through the keyboard's search action and waits for the outcome. */
    private String search(String text) throws InterruptedException {
        EditText symbol = activity.findViewById(R.id.stock_search_symbol);
        symbol.setText(text);
        symbol.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView status = activity.findViewById(R.id.stock_search_status);
        // Polls up to 200 times at 50 ms, about ten seconds, while the status still begins with
        // "Searching". Each round idles the main looper so that results posted back from
        // background work can update the views before the status is read.
        for (int i = 0; i < 200 && status.getText().toString().startsWith("Searching"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    @Test
    public void listsTheMatchesOfBothSearchesAndReturnsTheTappedOne() throws Exception {
        // The query padded with spaces still yields two matches.
        assertEquals("Found 2 matches:", search(" corporation "));
        LinearLayout results = activity.findViewById(R.id.stock_search_results);
        assertEquals(2, results.getChildCount());
        assertEquals("Microsoft Corporation", ((TextView) results.getChildAt(0)
                .findViewById(R.id.button_text_fullname)).getText().toString());

        // Row order is Microsoft first, then IBM, so tapping the second row returns the IBM quote.
        results.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QuoteInfo quote = shadowOf(activity).getResultIntent().getParcelableExtra("SearchResult");
        assertEquals("IBM", quote.symbol);
        assertEquals("NYQ", quote.exchange);
        assertEquals("International Business Machines Corporation", quote.name);
    }

    @Test
    public void searchMatchesComeFirstAndAutocompleteAddsOnlyNewOnes() throws Exception {
        // Autocomplete knows MSFT under another NASDAQ code, which is the same match, and IBM.
        HttpServer answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answers.createContext("/", exchange -> {
            // Paths starting with /v7/finance/autocomplete get the two-entry autocomplete answer;
            // every other path gets the search answer holding a single MSFT quote.
            byte[] body = (exchange.getRequestURI().getPath().startsWith("/v7/finance/autocomplete")
                    ? "{\"ResultSet\":{\"Result\":[{\"exch\":\"NGM\",\"symbol\":\"MSFT\",\"name\":\"Microsoft\",\"type\":\"S\"},"
                            + "{\"exch\":\"NYQ\",\"symbol\":\"IBM\",\"name\":\"IBM\",\"type\":\"S\"}]}}"
                    : "{\"quotes\":[{\"exchange\":\"NMS\",\"symbol\":\"MSFT\",\"shortname\":\"Microsoft Corporation\",\"quoteType\":\"EQUITY\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answers.start();
        System.setProperty("quickstocks.server", "http://127.0.0.1:" + answers.getAddress().getPort());
        try {
            // Two matches, not three: the autocomplete MSFT counts as the search's MSFT, which
            // stays first with its search name "Microsoft Corporation", and only IBM is added
            // after it.
            assertEquals("Found 2 matches:", search("m"));
            LinearLayout results = activity.findViewById(R.id.stock_search_results);
            assertEquals("Microsoft Corporation", ((TextView) results.getChildAt(0)
                    .findViewById(R.id.button_text_fullname)).getText().toString());
            // The autocomplete entry's NYQ code shows as "NYSE: IBM" in the row's
            // exchange-and-symbol text.
            assertEquals("NYSE: IBM", ((TextView) results.getChildAt(1)
                    .findViewById(R.id.button_text_exchange_symbol)).getText().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            answers.stop(0);
        }
    }

    @Test
    public void blankSearchDoesNothingAndFailedSearchesSaySo() throws Exception {
        // An all-space query leaves the status empty, while "zzzz" reaches the server, finds
        // nothing and leaves the results list with no rows.
        assertEquals("", search("   "));
        assertEquals("No matches found.", search("zzzz"));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.stock_search_results)).getChildCount());

        // Both requests refused: the status asks for a connection.
        System.setProperty("quickstocks.server", "http://127.0.0.1:1");
        assertEquals("Please connect to the internet and try again...", search("ibm"));
    }
}
