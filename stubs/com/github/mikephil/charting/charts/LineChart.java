// Stands in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the chart library is
// not on Maven Central). A chart renderer isn't rebuilt: over the view's background, each data set is
// drawn as a plain polyline in its colour and width (dashed where set), scaled to the view by the
// X axis and left axis ranges, as the library does for sets on the left axis. Enabled axes get grid
// lines and their labels, evenly spread from minimum to maximum; borders frame the content.
// Description and legend are kept but not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    /** The library's minimum content offset, label gap and label text size, in dp. */
    private static final float MIN_OFFSET = 15f;
    private static final float LABEL_OFFSET = 5f;
    private static final float TEXT_SIZE = 10f;

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private boolean mDrawBorders = false;
    private int mBorderColor = Color.BLACK;
    private float mBorderWidth = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /** Takes the data and works out the axis ranges from it at once. */
    public void setData(LineData data) {
        mData = data;
        calcMinMax();
        invalidate();
    }

    public float getYMin() {
        return mData.getYMin();
    }

    public float getYMax() {
        return mData.getYMax();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    private void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the library draws its no-data text ("No chart data available." unless
        // changed) in the view; this stub leaves the view blank.
        if (mData == null) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        float gap = LABEL_OFFSET * dp;
        mTextPaint.setTextSize(TEXT_SIZE * dp);
        calcMinMax();
        computeEntries(mXAxis);
        computeEntries(mAxisLeft);
        computeEntries(mAxisRight);

        // Enabled axes put their labels outside the content, which keeps the minimum offset.
        float textHeight = mTextPaint.getTextSize() + 2 * gap;
        boolean xOnTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float minOffset = MIN_OFFSET * dp;
        mViewPortHandler.getContentRect().set(
                Math.max(minOffset, labelsWidth(mAxisLeft) + 2 * gap),
                Math.max(minOffset, mXAxis.isEnabled() && xOnTop ? textHeight : 0),
                getWidth() - Math.max(minOffset, labelsWidth(mAxisRight) + 2 * gap),
                getHeight() - Math.max(minOffset, mXAxis.isEnabled() && !xOnTop ? textHeight : 0));
        RectF content = mViewPortHandler.getContentRect();
        float xRange = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), xRange,
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum(),
                mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), xRange,
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum(),
                mAxisRight.getAxisMinimum());

        mPaint.setPathEffect(null);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp);
        drawAxis(canvas, mAxisLeft, mLeftAxisTransformer, true, content.left - gap,
                Paint.Align.RIGHT);
        drawAxis(canvas, mAxisRight, mRightAxisTransformer, true, content.right + gap,
                Paint.Align.LEFT);
        drawAxis(canvas, mXAxis, mLeftAxisTransformer, false,
                xOnTop ? content.top - gap : content.bottom + gap + mTextPaint.getTextSize(),
                Paint.Align.CENTER);

        float[] pt = new float[2];
        for (ILineDataSet set : mData.getDataSets()) {
            mPath.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                pt[0] = e.getX();
                pt[1] = e.getY();
                mLeftAxisTransformer.pointValuesToPixel(pt);
                if (i == 0) {
                    mPath.moveTo(pt[0], pt[1]);
                } else {
                    mPath.lineTo(pt[0], pt[1]);
                }
            }
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            mPaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(mPath, mPaint);
        }

        if (mDrawBorders) {
            mPaint.setPathEffect(null);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(mBorderWidth * dp);
            canvas.drawRect(content, mPaint);
        }
    }

    /** Fills the axis entries with its label count of values, spread evenly from min to max. */
    private static void computeEntries(AxisBase axis) {
        // Values are spread evenly here even when force is off, where the library steps by a
        // rounded interval, so its labels can differ in count and value.
        int count = axis.getLabelCount();
        float min = axis.getAxisMinimum();
        float range = axis.getAxisMaximum() - min;
        if (!(range > 0f) || Float.isInfinite(range)) {
            axis.mEntryCount = 0;
            return;
        }
        axis.mEntries = new float[count];
        for (int i = 0; i < count; i++) {
            axis.mEntries[i] = min + range * i / (count - 1);
        }
        axis.mEntryCount = count;
    }

    /** The widest label of an enabled axis, 0 for a disabled one. */
    private float labelsWidth(AxisBase axis) {
        float width = 0f;
        for (int i = 0; axis.isEnabled() && i < axis.mEntryCount; i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width;
    }

    /** Grid lines across the content (with mPaint) and labels at labelPos, for an enabled axis. */
    private void drawAxis(Canvas canvas, AxisBase axis, Transformer trans, boolean vertical,
            float labelPos, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mTextPaint.setTextAlign(align);
        float[] pt = new float[2];
        for (int i = 0; i < axis.mEntryCount; i++) {
            pt[0] = axis.mEntries[i];
            pt[1] = axis.mEntries[i];
            trans.pointValuesToPixel(pt);
            String label = axis.getFormattedLabel(i);
            if (vertical) {
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, pt[1], content.right, pt[1], mPaint);
                }
                canvas.drawText(label, labelPos, pt[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
            } else {
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(pt[0], content.top, pt[0], content.bottom, mPaint);
                }
                canvas.drawText(label, pt[0], labelPos, mTextPaint);
            }
        }
    }
}
