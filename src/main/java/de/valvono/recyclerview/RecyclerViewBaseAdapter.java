package de.valvono.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows can be reordered by dragging.
 */
public abstract class RecyclerViewBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected RecyclerViewEditListener mRecyclerViewEditListener;

    /**
     * @return true if the row was moved
     */
    public abstract boolean onItemMove(int fromPosition, int toPosition);

    /**
     * A row was swiped away; the data owner is told before and after.
     */
    public void onItemDismiss(int position) {
        if (mRecyclerViewEditListener != null) {
            mRecyclerViewEditListener.willDismissItemFromDatasource(position);
        }
        notifyItemRemoved(position);
        if (mRecyclerViewEditListener != null) {
            mRecyclerViewEditListener.didDismissItemFromDatasource(position);
        }
    }
}
