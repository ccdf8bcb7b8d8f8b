// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer (the chart library is
// not on Maven Central): maps chart values to pixels in the content rectangle and back.
package com.github.mikephil.charting.utils;

public class Transformer {
    protected ViewPortHandler mViewPortHandler;
    private float xMin;
    private float yMin;
    private float scaleX = 1f;
    private float scaleY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Spreads xChartMin..+deltaX across the content width and yChartMin..+deltaY up its height. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        yMin = yChartMin;
        scaleX = mViewPortHandler.contentWidth() / deltaX;
        scaleY = mViewPortHandler.contentHeight() / deltaY;
    }

    /** Turns x/y value pairs in pts into pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - xMin) * scaleX;
            pts[i + 1] = mViewPortHandler.contentBottom() - (pts[i + 1] - yMin) * scaleY;
        }
    }

    /** The chart values at pixel x/y. */
    public MPPointD getValuesByTouchPoint(float x, float y) {
        return MPPointD.getInstance(
                xMin + (x - mViewPortHandler.contentLeft()) / (double) scaleX,
                yMin + (mViewPortHandler.contentBottom() - y) / (double) scaleY);
    }
}
