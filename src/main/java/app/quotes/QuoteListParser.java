/*
 * Volley request that turns a JSON body holding a "quotes" array into an insertion-ordered map of
 * QuoteInfo keyed by "exchange:symbol". parseNetworkResponse decodes the body, walks each entry,
 * trims the symbol, picks a name and keeps only entries that pass the emptiness, type and exchange
 * filters. A body that cannot be decoded or parsed becomes a ParseError, while a missing array or
 * a bad entry just yields fewer results.
 */
package app.quotes;

import com.android.volley.ParseError;
import com.android.volley.Response;

import com.android.volley.NetworkResponse;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import app.exchange.ExchangeNames;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.HtmlText;

public class QuoteListParser extends JsonRequest<LinkedHashMap<String, QuoteInfo>> {
    public QuoteListParser(String url, JSONObject jsonRequest, Response.Listener<LinkedHashMap<String, QuoteInfo>> listener,
                           Response.ErrorListener errorListener) {
        // A null body selects GET and any body selects POST.
        this((jsonRequest == null) ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    public QuoteListParser(int method, String url, JSONObject jsonRequest, Response.Listener<LinkedHashMap<String, QuoteInfo>> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<LinkedHashMap<String, QuoteInfo>> parseNetworkResponse(NetworkResponse response) {
        LinkedHashMap<String, QuoteInfo> ResultList = new LinkedHashMap<>();
        QuoteInfo quoteInfo;
        JSONObject jsonResponse;

        try {
            // Uses the charset named in the Content-Type header, falling back to PROTOCOL_CHARSET
            // when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            jsonResponse = new JSONObject(jsonString);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

        try {
            // If "quotes" is absent or not an array, the outer catch returns success with an empty
            // map rather than an error.
            JSONArray quotes = jsonResponse.getJSONArray("quotes");
            for (int i = 0; i < quotes.length(); i++) {
                try {
                    JSONObject quote = quotes.getJSONObject(i);
                    String exchange = quote.getString("exchange");
                    String symbol = quote.getString("symbol");

                    // Strip a trailing ".>" suffix from the symbol
                    int ch = symbol.lastIndexOf(".>");
                    // Cuts at the last ".>", so everything from it onward goes: "ABC.>" becomes
                    // "ABC", and "A.>B" becomes "A".
                    if (ch > -1) symbol = symbol.substring(0, symbol.lastIndexOf(".>"));

                    // Keys on exchange and symbol, so a later entry repeating an earlier pair is
                    // ignored and the first one wins.
                    String key = exchange + ":" + symbol;
                    if (!ResultList.containsKey(key)) {
                        quoteInfo = new QuoteInfo();
                        quoteInfo.exchange = exchange;
                        quoteInfo.symbol = symbol;
                        // Prefers longname, then shortname, both HTML-decoded. An entry with
                        // neither is dropped.
                        if (quote.has("longname"))
                            quoteInfo.name = HtmlText.decodeHtml(quote.getString("longname"));
                        else if (quote.has("shortname"))
                            quoteInfo.name = HtmlText.decodeHtml(quote.getString("shortname"));
                        else
                            continue;

                        // An entry is kept only with a non-empty exchange and symbol, a quoteType
                        // other than CURRENCY or CRYPTOCURRENCY, and an exchange that
                        // ExchangeNames recognises; a missing quoteType throws, and the inner
                        // catch skips the entry.
                        if (quoteInfo.exchange.length() != 0 && quoteInfo.symbol.length() != 0
                                && !quote.getString("quoteType").equalsIgnoreCase("CURRENCY")
                                && !quote.getString("quoteType").equalsIgnoreCase("CRYPTOCURRENCY")
                                && ExchangeNames.exchangeFor(quoteInfo.exchange, quoteInfo.symbol) != null) {
                            // On BSE, a non-index symbol (no leading "^") must have a base symbol
                            // that parses as an integer, or the entry is dropped.
                            if (quoteInfo.exchange.contentEquals("BSE") &&
                                    !quoteInfo.symbol.startsWith("^"))
                                try {
                                    Integer.parseInt(ExchangeNames.baseSymbol(quoteInfo.symbol));
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                            ResultList.put(key, quoteInfo);
                        }
                    }
                } catch (JSONException je) {
                    // skip invalid result
                }
            }
        } catch (JSONException je) {
            return Response.success(ResultList, shouldCache() ? HttpHeaderParser.parseCacheHeaders(response) : null);
        }
        // Cache headers are attached only when this request allows caching.
        return Response.success(ResultList, shouldCache() ? HttpHeaderParser.parseCacheHeaders(response) : null);
    }
}
