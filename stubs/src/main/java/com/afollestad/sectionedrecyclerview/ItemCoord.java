/*
 * Stand-in for com.afollestad:sectioned-recyclerview (ItemCoord), whose published build targets
 * the pre-AndroidX support RecyclerView. Only the members the app calls.
 */
package com.afollestad.sectionedrecyclerview;

/**
 * A row's section and its position inside that section (-1 for a header or footer).
 */
public class ItemCoord {
    private final int mSection;
    private final int mRelativePos;

    public ItemCoord(int section, int relativePos) {
        mSection = section;
        mRelativePos = relativePos;
    }

    public int section() {
        return mSection;
    }

    public int relativePos() {
        return mRelativePos;
    }
}
