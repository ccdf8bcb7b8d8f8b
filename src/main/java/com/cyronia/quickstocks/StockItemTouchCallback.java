/*
 * Drives ItemTouchHelper for the stock list. Rows drag only up or down, and only while the adapter
 * has dragging enabled; each accepted move is forwarded to the adapter as a pair of adapter
 * positions, and swipes go to adapter.removeItemAt. canDropOver keeps ad rows out of the candidate
 * list. chooseDropTarget then picks, among the remaining candidates, the row whose midpoint the
 * dragged edge has passed by the largest distance in the drag direction.
 */
package com.cyronia.quickstocks;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Drag-to-reorder for the stock list. AdViewHolder rows can neither be dragged nor dropped on.
 */
public class StockItemTouchCallback extends ItemTouchHelper.Callback {

    private final StockListAdapter adapter;
    public StockItemTouchCallback(StockListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        // ItemTouchHelper checks this on each long press, so changing the adapter's flag takes
        // effect without re-attaching the helper.
        return adapter.isDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was applied, so the adapter has to update
        // its data and notify the move itself.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // The dragged view only has to travel an eighth of its size, rather than the library
        // default of half, before a swap is considered.
        return 0.125f;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target)
    {
        // Items can't be dropped onto an AdViewHolder
        return !(target instanceof StockListAdapter.AdViewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeItemAt(viewHolder.getAdapterPosition());
    }

    /**
     * AdViewHolder rows get no flags. Other rows move only up or down and have no swipe
     * directions.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        if (viewHolder instanceof StockListAdapter.AdViewHolder)
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder source, List<RecyclerView.ViewHolder> options, int mCurrentX, int mCurrentY) {
        // mCurrentX and mCurrentY are the dragged view's current left and top, so right and bottom
        // are its current far edges.
        int right = mCurrentX + source.itemView.getWidth();
        int bottom = mCurrentY + source.itemView.getHeight();

        // These give the displacement from the laid-out position: a positive origTop means the row
        // was dragged down, a negative one means up.
        int origLeft = mCurrentX - source.itemView.getLeft();
        int origTop = mCurrentY - source.itemView.getTop();

        int count = options.size();
        RecyclerView.ViewHolder mMaxCandidate = null;
        // Starting at -1 lets any qualifying candidate win. When none qualifies, null is returned
        // and no swap happens.
        int maxScore = -1;

        // keep the candidate with the largest offset in the direction of the drag
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder other = options.get(i);

            if(origLeft > 0) {
                int offsetRight = other.itemView.getRight() - right;
                if (offsetRight < 0 && other.itemView.getRight() > source.itemView.getRight()) {
                    int absRightOffset = Math.abs(offsetRight);
                    if (absRightOffset > maxScore) {
                        mMaxCandidate = other;
                        maxScore = absRightOffset;
                    }
                }
            }
            if(origLeft < 0) {
                int offsetLeft = other.itemView.getLeft() - mCurrentX;
                if (offsetLeft > 0 && other.itemView.getLeft() < source.itemView.getLeft()) {
                    int absLeftOffset = Math.abs(offsetLeft);
                    if (absLeftOffset > maxScore) {
                        mMaxCandidate = other;
                        maxScore = absLeftOffset;
                    }
                }
            }
            if(origTop < 0) {
                // Upward drag: a row above the source qualifies once its vertical midpoint lies
                // below the dragged top. With the source laid out at 300, height 100, and dragged
                // to 230, a row at top 200 has midpoint 250 and scores 20, while a row at top 100
                // has midpoint 150 and is rejected.
                int offsetTop = other.itemView.getTop() + other.itemView.getHeight() / 2 - mCurrentY;
                if (offsetTop > 0 && other.itemView.getTop() < source.itemView.getTop()) {
                    int absTopOffset = Math.abs(offsetTop);
                    if (absTopOffset > maxScore) {
                        mMaxCandidate = other;
                        maxScore = absTopOffset;
                    }
                }
            }
            if(origTop > 0) {
                // Downward drag mirrors this using the dragged bottom. With the source at 300,
                // height 100, dragged to 370, the bottom is 470, and a row at top 400 with height
                // 100 scores 470 minus 450, which is 20.
                int offsetBottom = other.itemView.getTop() + other.itemView.getHeight() / 2 - bottom;
                if (offsetBottom < 0 && other.itemView.getBottom() > source.itemView.getBottom()) {
                    int absBottomOffset = Math.abs(offsetBottom);
                    if (absBottomOffset > maxScore) {
                        mMaxCandidate = other;
                        maxScore = absBottomOffset;
                    }
                }
            }
        }
        return mMaxCandidate;
    }
}
