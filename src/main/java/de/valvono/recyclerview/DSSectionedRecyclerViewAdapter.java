/*
 * Sectioned adapter base that only holds the edit listener; the field is protected so subclasses
 * can use it directly.
 */
package de.valvono.recyclerview;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

/**
 * A sectioned list whose data owner follows edits made in the list.
 */
public abstract class DSSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter<SectionedViewHolder> {

    /**
     * Null until set; nothing here checks it before use.
     */
    protected RecyclerViewEditListener mRecyclerViewEditListener;

    public RecyclerViewEditListener getMRecyclerViewEditListener() {
        return mRecyclerViewEditListener;
    }

    public void setMRecyclerViewEditListener(RecyclerViewEditListener recyclerViewEditListener) {
        mRecyclerViewEditListener = recyclerViewEditListener;
    }
}
