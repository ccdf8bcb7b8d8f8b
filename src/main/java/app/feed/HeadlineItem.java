/*
 * Immutable headline with its time; sort orders a list in place with the newest first.
 */
package app.feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One headline of the ticker line with its publication time in milliseconds.
 */
public class HeadlineItem {
    public final long timestamp;
    public final String text;

    public HeadlineItem(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }

    /**
     * Sorts newest first.
     */
    public static void sort(ArrayList<HeadlineItem> items) {
        Collections.sort(items, new Comparator<HeadlineItem>() {
            @Override
            public int compare(HeadlineItem a, HeadlineItem b) {
                // Comparing b before a reverses the natural order, and Long.compare avoids the
                // overflow that subtracting the times could cause.
                return Long.compare(b.timestamp, a.timestamp);
            }
        });
    }
}
