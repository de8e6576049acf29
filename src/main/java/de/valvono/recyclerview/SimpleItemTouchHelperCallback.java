/*
 * ItemTouchHelper callback for a RecyclerViewBaseAdapter. Rows can be dragged in four directions
 * in a grid and up or down otherwise, and each move is handed to the adapter. The add-page card
 * can't be picked up and can't be a drop target. Rows that implement ItemTouchHelperViewHolder are
 * told when a drag starts and when it ends.
 */
package de.valvono.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.valvono.ui.recyclerview.AddPageCardViewHolder;

/**
 * Drag to reorder (after a long press, while enabled); the add-page card neither moves nor takes
 * the place of a page.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final RecyclerViewBaseAdapter mAdapter;
    /**
     * Starts true; when set to false, a long press no longer starts a drag.
     */
    private boolean mIsLongPressEnabled = true;

    public SimpleItemTouchHelperCallback(RecyclerViewBaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setIsLongPressEnabled(boolean isLongPressEnabled) {
        mIsLongPressEnabled = isLongPressEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mIsLongPressEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof AddPageCardViewHolder) {
            // No drag or swipe directions, so the card can never be picked up.
            return makeMovementFlags(0, 0);
        }
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are 0, which agrees with isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper the move did not happen, so no row trades places
        // with the card.
        if (source instanceof AddPageCardViewHolder || target instanceof AddPageCardViewHolder) {
            return false;
        }
        // The adapter's answer decides whether ItemTouchHelper treats the row as moved.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A change to idle means a drag ended, which clearView handles, so only the start of a
        // drag calls onItemSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Calling super first resets the drag translation and elevation; onItemClear then runs on
        // the restored view.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
