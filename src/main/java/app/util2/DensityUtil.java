/*
 * Converts dp to pixels by screen density, without rounding; for example, 10 dp at density 1.5
 * gives 15.0.
 */
package app.util2;

import android.content.Context;

public final class DensityUtil {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
