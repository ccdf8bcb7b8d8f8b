// Stands in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the chart library is
// not on Maven Central): a vertical axis whose range leaves 10% of the data range free above and
// below.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private static final float SPACE_PERCENT = 10f;

    @Override
    public void calculate(float dataMin, float dataMax) {
        if (dataMax - dataMin == 0f) {
            dataMax = dataMax + 1f;
            dataMin = dataMin - 1f;
        }
        float space = Math.abs(dataMax - dataMin) / 100f * SPACE_PERCENT;
        mAxisMinimum = mCustomAxisMin ? mAxisMinimum : dataMin - space;
        mAxisMaximum = mCustomAxisMax ? mAxisMaximum : dataMax + space;
    }
}
