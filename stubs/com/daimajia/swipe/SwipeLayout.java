// Stands in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, not served by any registry):
// a FrameLayout whose surface (its last child) slides left, on a horizontal drag or open()/close(),
// to show its bottom view (its first child) at the right edge. Open and close take effect at once;
// only a drag moves the surface gradually.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /** LayDown leaves the bottom view in place under the surface; PullOut pulls it in beside it. */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    /** Told when the layout comes to rest open or closed. */
    public interface SwipeListener {
        /**
         * The library's listener also has onStartOpen, onStartClose, onUpdate and onHandRelease;
         * only these two exist here.
         */
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void open() {
        setOpened(true);
    }

    public void close() {
        setOpened(false);
    }

    private void setOpened(boolean open) {
        boolean changed = opened != open;
        opened = open;
        setOffset(open ? -dragDistance() : 0);
        if (changed) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    /** The bottom view's width: how far the surface slides. */
    private int dragDistance() {
        // Only one bottom view, on the right edge, is handled, whereas the library supports a
        // bottom view per drag edge.
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    /** Moves the surface to offset (0 closed, -dragDistance open) and the bottom view with it. */
    private void setOffset(float offset) {
        if (getChildCount() < 2) {
            return;
        }
        int distance = dragDistance();
        offset = Math.max(-distance, Math.min(0, offset));
        getChildAt(getChildCount() - 1).setTranslationX(offset);
        getChildAt(0).setTranslationX(showMode == ShowMode.PullOut ? distance + offset : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            // The bottom view sits at the right edge, whatever its gravity.
            View bottomView = getChildAt(0);
            int end = right - left - getPaddingRight();
            bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end,
                    bottomView.getBottom());
        }
        if (!dragging) {
            setOffset(opened ? -dragDistance() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    /** Follows a horizontal drag with the surface and, on release, settles on the nearer state. */
    private boolean trackDrag(MotionEvent ev) {
        float start = opened ? -dragDistance() : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && dragDistance() > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    setOffset(start + dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float offset = getChildAt(getChildCount() - 1).getTranslationX();
                    // Decides by position alone, at half the distance, whereas the library also
                    // weighs fling velocity.
                    setOpened(offset < -dragDistance() / 2f);
                }
                break;
        }
        return dragging;
    }
}
