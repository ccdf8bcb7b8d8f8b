/*
 * Lazily creates one opaque white 1x1 ARGB_8888 bitmap and returns that same cached instance on
 * later calls.
 */
package app.util2;

import android.graphics.Bitmap;

public final class OnePixelBitmap {
    private static Bitmap bitmap;

    public static Bitmap getBitmap() {
        if (bitmap == null) {
            final int w = 1;
            final int h = 1;
            final int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = android.graphics.Color.WHITE;
            }
            bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
