// Stands in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (the chart
// library is not on Maven Central): an axis's range, label count, label formatter, grid switch and
// the label values a renderer puts in mEntries.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /** Label values; only the first mEntryCount are valid. */
    public float[] mEntries = new float[]{};
    public float[] mCenteredEntries = new float[]{};
    public int mEntryCount;
    public int mDecimals;

    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private boolean mDrawGridLines = true;
    /**
     * The library's default formatter uses the axis's decimal count, so with whole-number steps 1
     * shows as "1"; this one uses String.valueOf, giving "1.0".
     */
    private ValueFormatter mAxisValueFormatter = new ValueFormatter() {
    };

    /** Sets the range from the data, but for ends the caller fixed; an empty range grows by 1. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max - min == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** The count is held between 2 and 25; force spreads the labels evenly from min to max. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    /** Nothing here sets a granularity or centred labels, so these keep the library defaults. */
    public boolean isGranularityEnabled() {
        return false;
    }

    public float getGranularity() {
        return 1f;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return false;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    /** The text of label index, from the formatter's getAxisLabel. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return "";
        }
        return mAxisValueFormatter.getAxisLabel(mEntries[index], this);
    }
}
