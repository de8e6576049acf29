/*
 * Stand-in for com.afollestad:sectioned-recyclerview (SectionedRecyclerViewAdapter), whose
 * published build targets the pre-AndroidX support RecyclerView. Written against androidx
 * RecyclerView; only the members the app calls.
 */
package com.afollestad.sectionedrecyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A flat list made of sections: each section is a header row, its item rows and, if enabled, a
 * footer row. Headers of empty sections are left out unless asked for.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends SectionedViewHolder> extends RecyclerView.Adapter<VH> {
    protected static final int VIEW_TYPE_FOOTER = -3;
    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    private boolean mShowHeadersForEmptySections = false;
    private boolean mShowFooters = false;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section, boolean expanded);

    public abstract void onBindFooterViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    public void shouldShowHeadersForEmptySections(boolean show) {
        mShowHeadersForEmptySections = show;
        notifyDataSetChanged();
    }

    public void shouldShowFooters(boolean show) {
        mShowFooters = show;
        notifyDataSetChanged();
    }

    private boolean hasHeader(int section) {
        return mShowHeadersForEmptySections || getItemCount(section) > 0;
    }

    /**
     * The type of an item row; absolutePosition counts rows without the headers before it.
     */
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return VIEW_TYPE_ITEM;
    }

    public int getHeaderViewType(int section) {
        return VIEW_TYPE_HEADER;
    }

    public int getFooterViewType(int section) {
        return VIEW_TYPE_FOOTER;
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int items = getItemCount(section);
            if (hasHeader(section)) {
                count++;
            }
            count += items;
            if (mShowFooters && items > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The section and in-section position of an adapter position; headers and footers have the
     * relative position -1.
     */
    public ItemCoord getRelativePosition(int position) {
        int rowStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int items = getItemCount(section);
            if (hasHeader(section)) {
                if (position == rowStart) {
                    return new ItemCoord(section, -1);
                }
                rowStart++;
            }
            if (position < rowStart + items) {
                return new ItemCoord(section, position - rowStart);
            }
            rowStart += items;
            if (mShowFooters && items > 0) {
                if (position == rowStart) {
                    return new ItemCoord(section, -1);
                }
                rowStart++;
            }
        }
        return new ItemCoord(-1, -1);
    }

    public boolean isHeader(int position) {
        int rowStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int items = getItemCount(section);
            if (hasHeader(section)) {
                if (position == rowStart) {
                    return true;
                }
                rowStart++;
            }
            rowStart += items + (mShowFooters && items > 0 ? 1 : 0);
            if (position < rowStart) {
                return false;
            }
        }
        return false;
    }

    public boolean isFooter(int position) {
        ItemCoord coord = getRelativePosition(position);
        return coord.section() >= 0 && coord.relativePos() == -1 && !isHeader(position);
    }

    private int headersUpTo(int section) {
        int headers = 0;
        for (int s = 0; s <= section; s++) {
            if (hasHeader(s)) {
                headers++;
            }
        }
        return headers;
    }

    @Override
    public final int getItemViewType(int position) {
        ItemCoord coord = getRelativePosition(position);
        if (isHeader(position)) {
            return getHeaderViewType(coord.section());
        }
        if (isFooter(position)) {
            return getFooterViewType(coord.section());
        }
        return getItemViewType(coord.section(), coord.relativePos(), position - headersUpTo(coord.section()));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.setAdapter(this);
        ItemCoord coord = getRelativePosition(position);
        if (isHeader(position)) {
            // This is always true here, since this stub has no collapsed sections; the library
            // passes each section's expanded state, which its collapse calls change.
            onBindHeaderViewHolder(holder, coord.section(), true);
        } else if (isFooter(position)) {
            onBindFooterViewHolder(holder, coord.section());
        } else {
            onBindViewHolder(holder, coord.section(), coord.relativePos(), position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        onBindViewHolder(holder, position);
    }
}
