// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointD (the chart library is
// not on Maven Central): an x/y point in chart values.
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    private MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointD getInstance(double x, double y) {
        return new MPPointD(x, y);
    }

    /** The library pools points; this stand-in doesn't, so a recycled point is left to the GC. */
    public static void recycleInstance(MPPointD instance) {
    }
}
