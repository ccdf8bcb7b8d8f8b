/*
 * Loads news for a category through the shared Volley request queue and forwards results to
 * listener callbacks. loadNews queues a NewsListRequest that yields a list of items. loadHeadlines
 * queues a HeadlineTextRequest that yields one joined headline string. Both build the same URL
 * from urlEncodedSymbol, turn caching off and pass any VolleyError to listener.onError.
 */
package app.news;

import android.content.Context;

import app.feed.HeadlineListener;
import app.feed.NewsItem;
import app.feed.NewsListener;
import app.feed.NewsSource;
import app.quotes.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class NewsRepository implements NewsSource {
    /**
     * The category is appended without further encoding, so the caller passes it already
     * URL-encoded.
     */
    private static String buildUrl(String category) {
        return "https://finance.mobile.yahoo.com/dp/v2/newsfeed?category=" + category;
    }

    /**
     * The feed category is urlEncodedSymbol; the other arguments are unused.
     */
    @Override
    public void loadNews(
            Context context,
            String fullName,
            String exchange,
            String urlEncodedSymbol,
            boolean isCurrency,
            NewsListener listener
    ) {
        Request<ArrayList<NewsItem>> request = new NewsListRequest(
                buildUrl(urlEncodedSymbol),
                null,
                new Response.Listener<ArrayList<NewsItem>>() {
                    @Override
                    public void onResponse(ArrayList<NewsItem> response) {
                        // Parsed items go straight to the listener; parse failures arrive through
                        // the error callback instead.
                        listener.onNews(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                }
        );

        // With caching off, each call goes to the network, and the request's parser passes null
        // instead of a cache entry.
        request.setShouldCache(false);

        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    @Override
    public void loadHeadlines(
            Context context,
            String fullName,
            String exchange,
            String urlEncodedSymbol,
            boolean isCurrency,
            HeadlineListener listener
    ) {
        // Here too only urlEncodedSymbol is used; fullName, exchange and isCurrency are ignored.
        Request<String> headlineRequest = new HeadlineTextRequest(
                buildUrl(urlEncodedSymbol),
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            listener.onHeadline(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                }
        );

        // As with loadNews, caching is off, so each headline load fetches fresh data.
        headlineRequest.setShouldCache(false);

        VolleySingleton.getInstance(context).getRequestQueue().add(headlineRequest);
    }
}
