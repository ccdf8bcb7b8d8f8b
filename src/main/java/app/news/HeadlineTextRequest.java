/*
 * Fetches a news feed with Volley and turns it into one line of headlines. parseNetworkResponse
 * decodes the body and reads items.result. It keeps entries whose published_at lies within seven
 * days by DateUtils.timeDifference, orders them with HeadlineItem.sort and joins them as "title -
 * publisher" with " | " between. A body that cannot be decoded or lacks items.result fails with
 * ParseError; a single bad entry is only skipped.
 */
package app.news;

import android.text.Html;

import app.exchange.DateUtils;
import app.feed.HeadlineItem;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineTextRequest extends JsonRequest<String> {
    public HeadlineTextRequest(
            int method,
            String url,
            JSONObject jsonRequest,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener
    ) {
        // The request body is the JSON text of jsonRequest, or none when jsonRequest is null.
        super(
                method,
                url,
                (jsonRequest == null) ? null : jsonRequest.toString(),
                listener,
                errorListener
        );
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        JSONObject rootElement;

        try {
            // The charset comes from the response headers, falling back to utf-8 when none is
            // given.
            jsonString = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")
            );
            rootElement = new JSONObject(jsonString);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        ArrayList<HeadlineItem> result = new ArrayList<>();
        Date now = new Date();
        JSONArray newsArray;
        int length;

        try {
            newsArray = rootElement.getJSONObject("items").getJSONArray("result");
            length = newsArray.length();
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }

        for (int i = 0; i < length; i++) {
            String newsTitle, newsPublisher;
            long newsTime;

            try {
                JSONObject newsItem = newsArray.getJSONObject(i);
                // published_at is read as seconds and scaled to milliseconds, so 1500 becomes
                // 1500000.
                newsTime = newsItem.getLong("published_at") * 1000L;

                if (DateUtils.timeDifference(now, newsTime, TimeUnit.DAYS) > 7L) {
                    continue;
                }

                newsTitle = newsItem.getString("title");
                newsPublisher = newsItem.getString("publisher");
            } catch (JSONException ignored) {
                // A missing or mistyped field drops only this entry; the rest of the array is
                // still read.
                continue;
            }

            // Html.fromHtml turns the title's markup into plain text; the publisher is used as
            // given.
            result.add(new HeadlineItem(
                    newsTime,
                    String.format(
                            "%s - %s", Html.fromHtml(newsTitle).toString(), newsPublisher)
            ));
        }

        HeadlineItem.sort(result);

        StringBuilder sb = new StringBuilder();

        for (HeadlineItem item : result) {
            sb.append(item.text);
            sb.append(" | ");
        }

        // Each item appends its text plus the three-character separator, so a non-empty builder
        // always ends in " | " and the guard only skips the empty case. For example, "A - X | B -
        // Y | " becomes "A - X | B - Y". With no items kept, the result is an empty string.
        if (sb.length() > 2) {
            sb.delete(sb.length() - 3, sb.length());
        }

        // A cache entry is parsed from the headers only when caching is on; otherwise null is
        // passed.
        return Response.success(
                sb.toString(),
                shouldCache() ? HttpHeaderParser.parseCacheHeaders(response) : null
        );
    }

    public HeadlineTextRequest(
            String url,
            JSONObject jsonRequest,
            Response.Listener<String> listener,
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
