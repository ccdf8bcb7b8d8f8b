/*
 * Fetches a news feed with Volley and turns it into a list of NewsItem objects in feed order.
 * parseNetworkResponse decodes the body and reads items.result. For each entry within seven days
 * by DateUtils.timeDifference, it builds an item from the time, a formatted date string,
 * plain-text title and summary, publisher and link. Undecodable text or a missing items.result
 * fails with ParseError, a bad entry is only skipped, and the returned list may be empty.
 */
package app.news;

import android.text.Html;

import app.exchange.DateUtils;
import app.feed.NewsItem;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListRequest extends JsonRequest<ArrayList<NewsItem>> {
    public NewsListRequest(
            int method,
            String url,
            JSONObject jsonRequest,
            Response.Listener<ArrayList<NewsItem>> listener,
            Response.ErrorListener errorListener
    ) {
        super(
                method,
                url,
                (jsonRequest == null) ? null : jsonRequest.toString(),
                listener,
                errorListener
        );
    }

    @Override
    protected Response<ArrayList<NewsItem>> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        JSONObject rootElement;

        try {
            // The charset is taken from the response headers, with utf-8 as the fallback.
            jsonString = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")
            );
            rootElement = new JSONObject(jsonString);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        ArrayList<NewsItem> result = new ArrayList<>();
        Date now = new Date();
        JSONArray newsArray;
        int length;

        try {
            // items must be an object holding a result array; if either is missing, the whole
            // response fails.
            newsArray = rootElement.getJSONObject("items").getJSONArray("result");
            length = newsArray.length();
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        for (int i = 0; i < length; i++) {
            String publishedTime, newsTitle, newsSummary, newsPublisher, newsLink;
            long newsTime;

            try {
                JSONObject newsItem = newsArray.getJSONObject(i);
                // Seconds are scaled to milliseconds, so 1500 becomes 1500000.
                newsTime = newsItem.getLong("published_at") * 1000L;

                // Older entries are skipped before any formatting or HTML work is done for them.
                if (DateUtils.timeDifference(now, newsTime, TimeUnit.DAYS) > 7L) {
                    continue;
                }

                // A new formatter is made per entry with US names. It gives weekday, month
                // abbreviation, two-digit day, year and 12-hour time with AM or PM, in the default
                // time zone.
                SimpleDateFormat sdf =
                        new SimpleDateFormat("EEE, MMM dd, yyyy h:mm a", Locale.US);
                publishedTime = sdf.format(new Date(newsTime));

                // Title and summary pass through Html.fromHtml so markup becomes plain text;
                // publisher and link are kept raw.
                newsTitle =
                        Html.fromHtml(newsItem.getString("title")).toString();
                newsSummary =
                        Html.fromHtml(newsItem.getString("summary")).toString();
                newsPublisher = newsItem.getString("publisher");
                newsLink = newsItem.getString("link");
            } catch (JSONException ignored) {
                // Any missing field skips only this entry, not the whole list.
                continue;
            }

            result.add(new NewsItem(
                    newsTime,
                    publishedTime,
                    newsTitle,
                    newsSummary,
                    newsPublisher,
                    newsLink,
                    false
            ));
        }

        // A cache entry is built from the headers only when caching is on.
        return Response.success(
                result,
                shouldCache() ? HttpHeaderParser.parseCacheHeaders(response) : null
        );
    }

    public NewsListRequest(
            String url,
            JSONObject jsonRequest,
            Response.Listener<ArrayList<NewsItem>> listener,
            Response.ErrorListener errorListener
    ) {
        // No JSON body means GET; a body means POST.
        this(
                (jsonRequest == null) ? Request.Method.GET : Request.Method.POST,
                url,
                jsonRequest,
                listener,
                errorListener
        );
    }
}
