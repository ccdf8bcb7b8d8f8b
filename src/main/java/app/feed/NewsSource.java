/*
 * Contract for loading either the full news items or only the headlines of one instrument. Both
 * calls take the same five request values, and each answers through its own listener type.
 */
package app.feed;

import android.content.Context;

/**
 * A news feed for one instrument. Callers pass the full name, the exchange, the URL-encoded
 * symbol and whether it is a currency pair.
 */
public interface NewsSource {
    void loadNews(Context context, String fullName, String exchange, String urlEncodedSymbol, boolean isCurrency, NewsListener listener);

    void loadHeadlines(Context context, String fullName, String exchange, String urlEncodedSymbol, boolean isCurrency, HeadlineListener listener);
}
