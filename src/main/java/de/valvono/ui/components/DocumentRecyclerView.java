/*
 * Adds nothing to RecyclerView except a separate type for the documents list. Each constructor
 * hands its arguments straight to the matching superclass constructor, as XML inflation expects.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The recycler view of the documents list, declared in its layout.
 */
public class DocumentRecyclerView extends RecyclerView {

    public DocumentRecyclerView(Context context) {
        super(context);
    }

    public DocumentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
