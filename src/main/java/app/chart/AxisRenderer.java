package app.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.renderer.Renderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Fills axis.mEntries with label values, axis.mEntryCount with their count, axis.mDecimals with
 * the decimal count and, when axis.isCenterAxisLabelsEnabled() holds, axis.mCenteredEntries with
 * midpoints.
 */
public abstract class AxisRenderer extends Renderer {
  protected AxisBase axis;

  protected Transformer transformer;

  protected Paint paint;

  protected Paint gridPaint;

  protected Paint axisPaint;

  protected Paint tickPaint;

  public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
    super(viewPortHandler);
    this.transformer = trans;
    this.axis = axis;

    // Paints are created only when mViewPortHandler is non-null; otherwise they stay null and
    // getPaint returns null.
    if (mViewPortHandler != null) {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);

      gridPaint = new Paint();
      gridPaint.setColor(Color.GRAY);
      gridPaint.setStrokeWidth(1f);
      gridPaint.setStyle(Paint.Style.STROKE);
      gridPaint.setAlpha(90);

      axisPaint = new Paint();
      axisPaint.setColor(Color.BLACK);
      axisPaint.setStrokeWidth(1f);
      axisPaint.setStyle(Paint.Style.STROKE);

      tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      tickPaint.setStyle(Paint.Style.STROKE);
    }
  }

  public void computeLabelRange(float min, float max, boolean inverted) {
    // Only when this holds are min and max replaced by values from transformer.getValuesByTouchPoint; otherwise the
    // passed values are used.
    if (mViewPortHandler != null &&
        mViewPortHandler.contentWidth() > 10f &&
        !mViewPortHandler.isFullyZoomedOutY()) {

      MPPointD p1 = transformer.getValuesByTouchPoint(
          mViewPortHandler.contentLeft(),
          mViewPortHandler.contentBottom()
      );

      MPPointD p2 = transformer.getValuesByTouchPoint(
          mViewPortHandler.contentLeft(),
          mViewPortHandler.contentTop()
      );

      // When inverted, the two values swap so that min comes from p2.
      if (inverted) {
        min = (float) p2.y;
        max = (float) p1.y;
      } else {
        min = (float) p1.y;
        max = (float) p2.y;
      }

      MPPointD.recycleInstance(p1);
      MPPointD.recycleInstance(p2);
    }

    computeTicks(min, max);
  }

  protected void computeTicks(
      float min,
      float max
  ) {
    int labelCount = axis.getLabelCount();

    double range = Math.abs(max - min);

    // No labels, or a range that is zero or infinite, clears both arrays and sets the count to
    // zero.
    if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
      axis.mEntries = new float[]{};
      axis.mCenteredEntries = new float[]{};
      axis.mEntryCount = 0;
      return;
    }

    // round to next nice number
    double rawInterval = range / labelCount;
    double interval = Utils.roundToNextSignificant(rawInterval);
    // raise the interval to the granularity when one is set
    if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
      interval = axis.getGranularity();
    }
    // The (int) cast truncates toward zero, so an interval of 0.3 gives exponent 0, not -1.
    double intervalMagnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math
        .log10(interval)));
    // With interval 70 and magnitude 10, the digit is 7, which is above 5, so the interval becomes
    // 100.
    int intervalSigDigit = (int) (interval / intervalMagnitude);
    if (intervalSigDigit > 5) {
      // Use one order of magnitude higher, to avoid intervals like 0.9 or
      // 90
      interval = Math.floor(10 * intervalMagnitude);
    }

    double f;
    int i;
    int n;

    // Midpoint mode reserves one extra entry.
    int first = !axis.isCenterAxisLabelsEnabled()
        ? 0
        : 1;

    // force label count
    if (axis.isForceLabelsEnabled()) {

      // Spreads labelCount values evenly from min, including both ends: a range of 10 with 6
      // labels gives an interval of 2.
      interval = (float) range / (labelCount - 1);
      axis.mEntryCount = labelCount;

      // Arrays only grow, so axis.mEntryCount, not the array length, counts the valid entries.
      if (axis.mEntries.length < labelCount) {
        // Ensure the entry array holds at least labelCount elements.
        axis.mEntries = new float[labelCount];
      }

      float v = min;

      for (i = 0; i < labelCount; i++) {
        axis.mEntries[i] = v;
        v += interval;
      }

      n = labelCount;
    } else {
      // Rounds min up to a multiple of the interval, e.g. min 3 with interval 2 gives 4; midpoint
      // mode starts one step earlier.
      double firstValue = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
      if (axis.isCenterAxisLabelsEnabled()) {
        firstValue -= interval;
      }

      double last = interval == 0.0 ? 0.0 : Utils.nextUp(Math.floor(max / interval) * interval);

      n = first;

      if (interval != 0.0) {
        for (f = firstValue; f <= last; f += interval) {
          ++n;
        }
      }

      axis.mEntryCount = n;

      if (axis.mEntries.length < n) {
        // Ensure the entry array holds at least n elements.
        axis.mEntries = new float[n];
      }

      for (f = firstValue, i = 0; i < n; f += interval, ++i) {

        if (f == 0.0) { // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
          f = 0.0;
        }

        axis.mEntries[i] = (float) f;
      }
    }

    // set decimals
    if (interval < 1) {
      // An interval of 0.25 gives ceil(0.60) = 1 decimal; 0.05 gives ceil(1.30) = 2.
      axis.mDecimals = (int) Math.ceil(-Math.log10(interval));
    } else {
      axis.mDecimals = 0;
    }

    if (axis.isCenterAxisLabelsEnabled()) {

      if (axis.mCenteredEntries.length < n) {
        axis.mCenteredEntries = new float[n];
      }

      // Each midpoint sits half an interval after its entry.
      float offset = (float) interval / 2f;

      for (i = 0; i < n; i++) {
        axis.mCenteredEntries[i] = axis.mEntries[i] + offset;
      }
    }
  }

  public Paint getPaint() {
    return paint;
  }
}
