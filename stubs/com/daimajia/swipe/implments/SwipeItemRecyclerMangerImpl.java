// Stands in for com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl (AndroidSwipeLayout, not
// served by any registry; the package and class names are the library's own spelling). It keeps
// the library's default single mode: at most one row is open, and opening one closes the others.
package com.daimajia.swipe.implments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private int openPosition = RecyclerView.NO_POSITION;

    /** Records the open row, closing the others, and forgets it when it closes. */
    private final SwipeLayout.SwipeListener swipeMemory = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = positionOf(layout);
            for (SwipeLayout shown : shownLayouts) {
                if (shown != layout) {
                    shown.close();
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (positionOf(layout) == openPosition) {
                openPosition = RecyclerView.NO_POSITION;
            }
        }
    };

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Ties the row's SwipeLayout to position and opens or closes it as that position was left. */
    public void bindView(View view, int position) {
        int resId = adapter.getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        if (swipeLayout.getTag(resId) == null) {
            swipeLayout.addSwipeListener(swipeMemory);
        }
        swipeLayout.setTag(resId, position);
        shownLayouts.add(swipeLayout);
        if (position == openPosition) {
            swipeLayout.open();
        } else {
            swipeLayout.close();
        }
    }

    public void closeItem(int position) {
        if (openPosition == position) {
            openPosition = RecyclerView.NO_POSITION;
        }
        for (SwipeLayout shown : shownLayouts) {
            if (positionOf(shown) == position) {
                shown.close();
            }
        }
    }

    public void closeAllItems() {
        openPosition = RecyclerView.NO_POSITION;
        for (SwipeLayout shown : shownLayouts) {
            shown.close();
        }
    }

    /** Leaves the layout out of later closeItem/closeAllItems calls until it is bound again. */
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    private static int positionOf(SwipeLayout layout) {
        Object position = layout.getTag(layout.getId());
        return position == null ? RecyclerView.NO_POSITION : (Integer) position;
    }
}
