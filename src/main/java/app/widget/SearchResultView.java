/*
 * Row view that inflates the given layout into itself; setChildText then fills a TextView found by
 * its id.
 */
package app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tappable row of a search result list, built from a layout of text views.
 */
public class SearchResultView extends FrameLayout {

    public SearchResultView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this);
    }

    /**
     * The id must belong to a TextView in the inflated layout. A missing id throws
     * NullPointerException, and a view of another type throws ClassCastException.
     */
    public void setChildText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
