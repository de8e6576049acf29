/*
 * Stand-in for com.afollestad:sectioned-recyclerview (SectionedViewHolder), whose published build
 * targets the pre-AndroidX support RecyclerView. Written against androidx RecyclerView; only the
 * members the app calls.
 */
package com.afollestad.sectionedrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedViewHolder extends RecyclerView.ViewHolder {
    private SectionedRecyclerViewAdapter<?> mAdapter;

    public SectionedViewHolder(View itemView) {
        super(itemView);
    }

    void setAdapter(SectionedRecyclerViewAdapter<?> adapter) {
        mAdapter = adapter;
    }

    /**
     * The section of this row and its place in it.
     */
    public ItemCoord getRelativePosition() {
        return mAdapter == null ? new ItemCoord(-1, -1) : mAdapter.getRelativePosition(getAdapterPosition());
    }

    public boolean isHeader() {
        return mAdapter != null && mAdapter.isHeader(getAdapterPosition());
    }

    public boolean isFooter() {
        return mAdapter != null && mAdapter.isFooter(getAdapterPosition());
    }
}
