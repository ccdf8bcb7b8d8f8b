package app.chart;

import android.graphics.Color;
import android.graphics.Paint;

import l2.a_2;

import app.chart.j_2;

import u2.c_2;
import u2.f_2;
import u2.h_2;
import u2.i_2;

/**
 * Fills axis.l with label values, axis.n with their count, axis.o with the decimal count and, when
 * axis.v() holds, axis.m with midpoints.
 */
public abstract class AxisRenderer extends j_2 {
  protected a_2 axis;

  protected f_2 transformer;

  protected Paint paint;

  protected Paint gridPaint;

  protected Paint axisPaint;

  protected Paint tickPaint;

  public AxisRenderer(i_2 viewPortHandler, f_2 trans, a_2 axis) {
    super(viewPortHandler);
    this.transformer = trans;
    this.axis = axis;

    // Paints are created only when a_5 is non-null; otherwise they stay null and getPaint returns
    // null.
    if (a_5 != null) {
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
    // Only when this holds are min and max replaced by values from transformer.d; otherwise the
    // passed values are used.
    if (a_5 != null &&
        a_5.k() > 10f &&
        !a_5.v()) {

      c_2 p1 = transformer.d(
          a_5.h(),
          a_5.f()
      );

      c_2 p2 = transformer.d(
          a_5.h(),
          a_5.j()
      );

      // When inverted, the two values swap so that min comes from p2.
      if (inverted) {
        min = (float) p2.d;
        max = (float) p1.d;
      } else {
        min = (float) p1.d;
        max = (float) p2.d;
      }

      c_2.c(p1);
      c_2.c(p2);
    }

    computeTicks(min, max);
  }

  protected void computeTicks(
      float min,
      float max
  ) {
    int labelCount = axis.r();

    double range = Math.abs(max - min);

    // No labels, or a range that is zero or infinite, clears both arrays and sets the count to
    // zero.
    if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
      axis.l = new float[]{};
      axis.m = new float[]{};
      axis.n = 0;
      return;
    }

    // round to next nice number
    double rawInterval = range / labelCount;
    double interval = h_2.w(rawInterval);
    // raise the interval to the axis minimum when one is set
    if (axis.C() && interval < axis.n()) {
      interval = axis.n();
    }
    // The (int) cast truncates toward zero, so an interval of 0.3 gives exponent 0, not -1.
    double intervalMagnitude = h_2.w(Math.pow(10, (int) Math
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
    int first = !axis.v()
        ? 0
        : 1;

    // force label count
    if (axis.B()) {

      // Spreads labelCount values evenly from min, including both ends: a range of 10 with 6
      // labels gives an interval of 2.
      interval = (float) range / (labelCount - 1);
      axis.n = labelCount;

      // Arrays only grow, so axis.n, not the array length, counts the valid entries.
      if (axis.l.length < labelCount) {
        // Ensure the entry array holds at least labelCount elements.
        axis.l = new float[labelCount];
      }

      float v = min;

      for (i = 0; i < labelCount; i++) {
        axis.l[i] = v;
        v += interval;
      }

      n = labelCount;
    } else {
      // Rounds min up to a multiple of the interval, e.g. min 3 with interval 2 gives 4; midpoint
      // mode starts one step earlier.
      double first2 = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
      if (axis.v()) {
        first2 -= interval;
      }

      double last = interval == 0.0 ? 0.0 : h_2.u(Math.floor(max / interval) * interval);

      n = first;

      if (interval != 0.0) {
        for (f = first2; f <= last; f += interval) {
          ++n;
        }
      }

      axis.n = n;

      if (axis.l.length < n) {
        // Ensure the entry array holds at least n elements.
        axis.l = new float[n];
      }

      for (f = first2, i = 0; i < n; f += interval, ++i) {

        if (f == 0.0) { // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
          f = 0.0;
        }

        axis.l[i] = (float) f;
      }
    }

    // set decimals
    if (interval < 1) {
      // An interval of 0.25 gives ceil(0.60) = 1 decimal; 0.05 gives ceil(1.30) = 2.
      axis.o = (int) Math.ceil(-Math.log10(interval));
    } else {
      axis.o = 0;
    }

    if (axis.v()) {

      if (axis.m.length < n) {
        axis.m = new float[n];
      }

      // Each midpoint sits half an interval after its entry.
      float offset = (float) interval / 2f;

      for (i = 0; i < n; i++) {
        axis.m[i] = axis.l[i] + offset;
      }
    }
  }

  public Paint getPaint() {
    return paint;
  }
}
