// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (the chart
// library is not on Maven Central): the content rectangle the data is drawn in. The stand-in chart
// neither zooms nor pans.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    /** Always true: the stand-in shows the whole Y range. */
    public boolean isFullyZoomedOutY() {
        return true;
    }
}
