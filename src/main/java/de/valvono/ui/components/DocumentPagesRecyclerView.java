/*
 * A RecyclerView subtype with no behaviour of its own. Its three constructors pass their arguments
 * unchanged to RecyclerView's, so layout inflation can create it with or without attributes and a
 * style.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The recycler view of the document pages list, declared in its layout.
 */
public class DocumentPagesRecyclerView extends RecyclerView {

    public DocumentPagesRecyclerView(Context context) {
        super(context);
    }

    public DocumentPagesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentPagesRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
