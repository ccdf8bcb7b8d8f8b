/*
 * Callback pair for a headline fetch: the text on success, the Volley error on failure.
 */
package app.feed;

import com.android.volley.VolleyError;

/**
 * Receives the headline line of a NewsSource on the main thread; "" when there is no news.
 */
public interface HeadlineListener {
    void onHeadline(String headline);

    void onError(VolleyError error);
}
