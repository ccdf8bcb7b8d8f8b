/*
 * Adds bottom spacing to RecyclerView rows, converting the dp value to pixels each time offsets
 * are measured.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given dp below every row but the last.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacingDp;

    public SpacingDecoration(int spacingDp) {
        this.spacingDp = spacingDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A row whose adapter position is NO_POSITION gets no gap. The last item is skipped so the
        // list ends flush. Example: 5 dp at density 2.75 is 13.75, plus 0.5 gives 14.25, which the
        // cast truncates to 14 px; the added 0.5 makes the cast round to the nearest pixel.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1)
            outRect.bottom = (int) (spacingDp * view.getResources().getDisplayMetrics().density + 0.5f);
    }
}
