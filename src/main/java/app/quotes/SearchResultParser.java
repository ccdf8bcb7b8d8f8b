/*
 * Volley request that turns a search response's ResultSet.Result array into an insertion-ordered
 * map of QuoteInfo keyed by "exchange:symbol". Each result supplies exch, symbol and name as
 * given, with no symbol trimming or HTML decoding. A result is kept only after emptiness, type,
 * exchange and BSE checks. An undecodable body becomes a ParseError, and a missing structure
 * yields an empty success.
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

public class SearchResultParser extends JsonRequest<LinkedHashMap<String, QuoteInfo>> {
    public SearchResultParser(String url, JSONObject jsonRequest, Response.Listener<LinkedHashMap<String, QuoteInfo>> listener,
                              Response.ErrorListener errorListener) {
        // A null body selects GET and any body selects POST.
        this((jsonRequest == null) ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    public SearchResultParser(int method, String url, JSONObject jsonRequest, Response.Listener<LinkedHashMap<String, QuoteInfo>> listener,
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
            // A missing ResultSet or Result array is caught below and returns success with an
            // empty map.
            JSONObject resultset = jsonResponse.getJSONObject("ResultSet");
            JSONArray results = resultset.getJSONArray("Result");
            for (int i = 0; i < results.length(); i++) {
                try {
                    JSONObject result = results.getJSONObject(i);
                    String exchange = result.getString("exch");
                    String symbol = result.getString("symbol");
                    // The first result for a given exchange:symbol pair wins, and later duplicates
                    // are skipped.
                    String key = exchange + ":" + symbol;
                    if (!ResultList.containsKey(key)) {
                        quoteInfo = new QuoteInfo();
                        quoteInfo.exchange = exchange;
                        quoteInfo.symbol = symbol;
                        // The name is required: if it is absent, getString throws and the inner
                        // catch skips the whole result.
                        quoteInfo.name = result.getString("name");

                        // Results whose type is "C" (in any case) are excluded, as is any result
                        // whose exchange ExchangeNames does not recognise; a missing type field
                        // skips the result.
                        if (quoteInfo.exchange.length() != 0 && quoteInfo.symbol.length() != 0
                                && !result.getString("type").equalsIgnoreCase("C")
                                && ExchangeNames.exchangeFor(quoteInfo.exchange, quoteInfo.symbol) != null) {
                            // A BSE non-index symbol survives only when its base symbol parses as
                            // an integer.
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
