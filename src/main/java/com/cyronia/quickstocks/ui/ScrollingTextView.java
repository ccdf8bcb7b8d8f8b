/*
 * A single-line text view that scrolls its text horizontally like a news ticker, using a linear
 * Scroller whose speed is given as time per view width. startScrolling runs one pass from
 * scrollStart to the end of the text; when the pass ends and the view is not stopped,
 * computeScroll calls restart, which begins again with the text just off the right edge, so the
 * ticker loops. stop records the position so a later startScrolling resumes there. If restart is
 * called before the view is attached and has a width, it is deferred and run from onLayout.
 */
package com.cyronia.quickstocks.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

public class ScrollingTextView extends AppCompatTextView {

    private Scroller scroller;
    /**
     * Changed by setSecondsToScrollFullWidth.
     */
    private float msToScrollFullWidth = 6000;     // milliseconds to use for a full (width of display) scroll
    /**
     * Negative values place the text to the right of the view; restart sets it to minus the width,
     * and stop stores the current scroll x.
     */
    private int scrollStart = 0;
    private boolean stopped = true;
    /**
     * Set when restart runs before the view is attached with a non-zero width; onLayout or
     * startScrolling then retries.
     */
    private boolean pendingLayout = false;

    /**
     * Each constructor chains to the next and repeats the same setup; the view starts invisible
     * and is shown by startScrolling.
     */
    public ScrollingTextView(Context context) {
        this(context, null);
        setSingleLine();
        setEllipsize(null);
        setHorizontalFadingEdgeEnabled(true);
        setVisibility(View.INVISIBLE);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        setHorizontalFadingEdgeEnabled(true);
        setVisibility(View.INVISIBLE);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        setHorizontalFadingEdgeEnabled(true);
        setVisibility(View.INVISIBLE);
    }

    private int textWidth() {
        Paint textPaint = this.getPaint();
        String text = this.getText().toString();
        // Rounded up so the scroll reaches the last partial pixel of the text.
        return (int) Math.ceil(textPaint.measureText(text));
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller == null)
            return;
        if (scroller.isFinished() && !this.stopped)// this is to make the textview scroll forever..
            restart();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs the deferred restart once the view has been laid out and has a width.
        if (pendingLayout) {
            pendingLayout = false;
            restart();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        if (scroller == null)
            return;
        if (stopped)
            return;
        stopped = true;
        // Saves the position so a later startScrolling continues from here rather than from the
        // start.
        scrollStart = scroller.getCurrX();
        scroller.abortAnimation();
    }

    public void startScrolling() {
        // A pending restart takes priority; restart either starts now or stays pending.
        if (pendingLayout) {
            restart();
            return;
        }
        if (!stopped)           // already running
            return;
        setHorizontallyScrolling(true);
        // A new Scroller is made for each pass.
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);

        // Work out how long it takes (with a fixed speed of msToScrollFullWidth) to scroll
        // from the scroll start to the end of the running text.
        int scrollDistance = (textWidth() - scrollStart);
        // Speed is width divided by the full-width time, in float math: a width of 1000 px and
        // 6000 ms gives about 0.167 px per ms; scrolling from -1000 to a text width of 500 is 1500
        // px, so about 9000 ms.
        int scrollDuration = Float.valueOf(scrollDistance / (getWidth() / msToScrollFullWidth)).intValue();

        setVisibility(VISIBLE);
        scroller.startScroll(scrollStart, 0, scrollDistance, 0, scrollDuration);
        // The redraw drives computeScroll, which advances the scroll and detects the end of the
        // pass.
        invalidate();
        stopped = false;
    }

    public void setSecondsToScrollFullWidth(float s) {
        msToScrollFullWidth = s * 1000;
    }

    public void restart() {
        if (ViewCompat.isAttachedToWindow(this) && getWidth() > 0) {
            pendingLayout = false;
            // Starting one view width to the left puts the text just beyond the right edge, so it
            // scrolls in from the right.
            scrollStart = getWidth() * -1;
            // Marking the view stopped lets startScrolling begin a fresh pass instead of returning
            // early.
            stopped = true;
            startScrolling();
        } else
            pendingLayout = true;
    }
}
