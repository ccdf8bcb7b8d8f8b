/*
 * Article record with public, mutable fields. sortNewsItems sorts a list in place by timestamp,
 * newest first. Articles with equal times keep their order, because Collections.sort is stable.
 */
package app.feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One news article. read is set once the user has opened it; the list shows read items
 * highlighted.
 */
public class NewsItem {
    /**
     * Publication time in milliseconds.
     */
    public long timestamp;
    /**
     * The date as text; sorting uses timestamp, not this field.
     */
    public String date;
    public String title;
    public String summary;
    /**
     * The publisher, or null when unknown.
     */
    public String source;
    public String url;
    public boolean read;

    public NewsItem(long timestamp, String date, String title, String summary, String source, String url, boolean read) {
        this.timestamp = timestamp;
        this.date = date;
        this.title = title;
        this.summary = summary;
        this.source = source;
        this.url = url;
        this.read = read;
    }

    /**
     * Sorts newest first.
     */
    public static void sortNewsItems(ArrayList<NewsItem> items) {
        Collections.sort(items, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem a, NewsItem b) {
                // Comparing b before a puts later times first, and Long.compare avoids the
                // overflow that subtracting them could cause.
                return Long.compare(b.timestamp, a.timestamp);
            }
        });
    }
}
