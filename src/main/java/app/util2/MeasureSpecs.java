/*
 * Holds one shared measure spec that asks for any size with no constraint.
 */
package app.util2;

import android.view.View;

public final class MeasureSpecs {

    public static final int UNSPECIFIED_SPEC = View.MeasureSpec.makeMeasureSpec(/* size = */ 0, View.MeasureSpec.UNSPECIFIED);
}
