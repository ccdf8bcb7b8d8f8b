/*
 * Callback pair for a news request: onNews receives the loaded items, and onError receives the
 * Volley failure.
 */
package app.feed;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * Receives the news list of a NewsSource on the main thread.
 */
public interface NewsListener {
    void onNews(ArrayList<NewsItem> items);

    void onError(VolleyError error);
}
