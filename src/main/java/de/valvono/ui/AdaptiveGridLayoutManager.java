/*
 * Grid layout manager whose column count is recomputed on every layout pass from the available
 * width and a minimum column width given in dp.
 */
package de.valvono.ui;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AdaptiveGridLayoutManager extends GridLayoutManager {
    private int mMinWidth;
    private Context mContext;

    public AdaptiveGridLayoutManager(Context context, int minWidth) {
        super(context, 1);
        mMinWidth = minWidth;
        mContext = context;
    }

    private int calculateNumColumns() {
        int minWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mMinWidth, mContext.getResources().getDisplayMetrics());
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        // Never fewer than one column; for example, a 1080 px content width and 150 dp at density
        // 3 (450 px) gives 2 columns.
        return Math.max(1, width / minWidthPx);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        setSpanCount(calculateNumColumns());
        super.onLayoutChildren(recycler, state);
    }
}
