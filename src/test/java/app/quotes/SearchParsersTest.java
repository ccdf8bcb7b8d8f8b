/*
 * Feeds hand-written JSON to the two Volley request parsers that build quote search results,
 * calling parseNetworkResponse directly with no network. Both produce an insertion-ordered map
 * keyed by exchange code, colon and symbol. The autocomplete parser keeps the first entry per key
 * and drops entries it cannot place. The search parser decodes HTML entities in names, cuts a
 * trailing suffix from symbols, and drops currency, crypto and nameless quotes. A body that isn't
 * the expected JSON gives an error response, while a missing list gives an empty success.
 */
package app.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchParsersTest {

    /**
     * Wraps a string as a UTF-8 body in a Volley response, with Volley's default status and no
     * headers.
     */
    private static NetworkResponse answer(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void autocompleteKeepsKnownItemsAndDropsTheRest() {
        // The listeners do nothing because only parsing is exercised and the request is never
        // sent.
        SearchResultParser parser = new SearchResultParser("http://localhost/", null, r -> { }, e -> { });
        Response<LinkedHashMap<String, QuoteInfo>> response = parser.parseNetworkResponse(answer(
                "{\"ResultSet\":{\"Result\":["
                        + "{\"exch\":\"NMS\",\"symbol\":\"MSFT\",\"name\":\"Microsoft Corporation\",\"type\":\"S\"},"
                        + "{\"exch\":\"TOR\",\"symbol\":\"BNS.TO\",\"name\":\"Bank of Nova Scotia\",\"type\":\"S\"},"
                        + "{\"exch\":\"NMS\",\"symbol\":\"MSFT\",\"name\":\"Duplicate\",\"type\":\"S\"},"
                        + "{\"exch\":\"CCY\",\"symbol\":\"EURUSD=X\",\"name\":\"EUR/USD\",\"type\":\"C\"},"
                        + "{\"exch\":\"ZZZ\",\"symbol\":\"ABC\",\"name\":\"Unknown exchange\",\"type\":\"S\"},"
                        + "{\"exch\":\"BSE\",\"symbol\":\"RELIANCE.BO\",\"name\":\"Not numeric\",\"type\":\"S\"},"
                        + "{\"exch\":\"NYQ\",\"symbol\":\"IBM\",\"type\":\"S\"}]}}"));
        assertTrue(response.isSuccess());
        // Of seven items only two remain, in input order. The duplicate MSFT, the currency, the
        // unknown exchange code, the BSE row and the nameless IBM row are all dropped.
        assertEquals(new ArrayList<>(java.util.Arrays.asList("NMS:MSFT", "TOR:BNS.TO")), new ArrayList<>(response.result.keySet()));
        // The first MSFT entry wins, and the later "Duplicate" name doesn't replace it.
        assertEquals("Microsoft Corporation", response.result.get("NMS:MSFT").name);
        assertEquals("BNS.TO", response.result.get("TOR:BNS.TO").symbol);
    }

    @Test
    public void searchDecodesNamesCutsSuffixAndDropsCurrencies() {
        QuoteListParser parser = new QuoteListParser("http://localhost/", null, r -> { }, e -> { });
        Response<LinkedHashMap<String, QuoteInfo>> response = parser.parseNetworkResponse(answer(
                "{\"quotes\":["
                        + "{\"exchange\":\"NYQ\",\"symbol\":\"T\",\"longname\":\"AT&amp;T Inc.\",\"shortname\":\"AT&T\",\"quoteType\":\"EQUITY\"},"
                        + "{\"exchange\":\"NMS\",\"symbol\":\"AAPL.>\",\"shortname\":\"Apple\",\"quoteType\":\"EQUITY\"},"
                        + "{\"exchange\":\"CCY\",\"symbol\":\"EURUSD=X\",\"shortname\":\"EUR/USD\",\"quoteType\":\"CURRENCY\"},"
                        + "{\"exchange\":\"CCC\",\"symbol\":\"BTC-USD\",\"shortname\":\"Bitcoin\",\"quoteType\":\"CRYPTOCURRENCY\"},"
                        + "{\"exchange\":\"NMS\",\"symbol\":\"NONAME\",\"quoteType\":\"EQUITY\"}]}"));
        assertTrue(response.isSuccess());
        assertEquals(2, response.result.size());
        // longname is preferred over shortname when both exist, and its &amp; is decoded to &.
        assertEquals("AT&T Inc.", response.result.get("NYQ:T").name);
        // The part after the dot is cut from both the key and the stored symbol.
        assertEquals("AAPL", response.result.get("NMS:AAPL").symbol);
    }

    @Test
    public void anAnswerThatIsNotJsonIsAnErrorAndAMissingListIsEmpty() {
        QuoteListParser search = new QuoteListParser("http://localhost/", null, r -> { }, e -> { });
        // An HTML body fails JSON parsing and comes back as an error response instead of throwing.
        assertFalse(search.parseNetworkResponse(answer("<html>")).isSuccess());
        Response<LinkedHashMap<String, QuoteInfo>> empty = search.parseNetworkResponse(answer("{}"));
        assertTrue(empty.isSuccess());
        assertTrue(empty.result.isEmpty());
        SearchResultParser autocomplete = new SearchResultParser("http://localhost/", null, r -> { }, e -> { });
        // A JSON array in place of an object is also an error for the autocomplete parser.
        assertFalse(autocomplete.parseNetworkResponse(answer("[1,2]")).isSuccess());
    }
}
