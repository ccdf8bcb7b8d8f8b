// Stands in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet (the
// chart library is not on Maven Central): what the line chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    /** In dp. */
    float getLineWidth();

    /** Null for a solid line. */
    DashPathEffect getDashPathEffect();

    boolean isDrawCirclesEnabled();

    boolean isDrawValuesEnabled();
}
