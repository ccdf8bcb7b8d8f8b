/*
 * A view that sizes itself to its suggested minimum width and height within the parent's
 * constraints and draws nothing at all.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

@Deprecated
public class SizeResolvingView extends View {

    public SizeResolvingView(Context context) {
        super(context);
    }

    /**
     * Resolves one dimension: EXACTLY takes the spec size, AT_MOST caps the desired size at it,
     * and UNSPECIFIED or any other mode uses the desired size. For example, desired 100 gives 80
     * under AT_MOST 80, 80 under EXACTLY 80 and 100 under UNSPECIFIED.
     */
    private static int measureDimension(int desiredSize, int measureSpec) {

        int result;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        switch (specMode) {
        case View.MeasureSpec.EXACTLY: {
            result = specSize;
            break;
        }
        case View.MeasureSpec.AT_MOST: {
            result = Math.min(desiredSize, specSize);
            break;
        }
        case View.MeasureSpec.UNSPECIFIED:
        default: {
            result = desiredSize;
            break;
        }
        }

        return result;
    }

    @Deprecated
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The suggested minimums come from the minimum size and the background, so with neither
        // set the view measures 0 under AT_MOST or UNSPECIFIED.
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();

        int width = measureDimension(desiredWidth, widthMeasureSpec);
        int height = measureDimension(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Overrides draw without calling super, so no background, content or foreground is drawn; the
     * lint suppression covers that missing super call.
     */
    @SuppressLint({ "MissingSuperCall" })
    @Deprecated
    @Override
    public void draw(Canvas canvas) {
        // Very lightweight, draws nothing.
    }
}
