/*
 * On success the rendered bitmap is handed over; a failure carries no cause.
 */
package app.loaders;

import android.graphics.Bitmap;

/**
 * Result of one chart request, delivered on the main thread.
 */
public interface ChartRenderCallback {
    void onChartRendered(Bitmap chart);

    void onChartFailed();
}
