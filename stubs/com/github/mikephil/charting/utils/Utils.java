// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (the chart library is not
// on Maven Central): the rounding helpers used to pick axis label steps.
package com.github.mikephil.charting.utils;

public abstract class Utils {

    /** Rounds to one significant digit: 0.0234 gives 0.02, 867 gives 900; 0, NaN, infinity give 0. */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0;
        }
        final int digits = (int) Math.ceil(Math.log10(Math.abs(number)));
        final float magnitude = (float) Math.pow(10, 1 - digits);
        return Math.round(number * magnitude) / magnitude;
    }

    /** The next double above d, so a value rounded down to a step isn't lost to a rounding error. */
    public static double nextUp(double d) {
        return Math.nextUp(d);
    }
}
