package de.valvono.ui.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the given margin around the list items.
 */
class ItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Every item gets side and bottom margins. Each bottom margin already spaces the next
        // item, so only one needs a top margin.
        outRect.left = margin
        outRect.right = margin
        outRect.bottom = margin

        // Add top margin only for the item at adapter position 1
        if (parent.getChildAdapterPosition(view) == 1) {
            outRect.top = margin
        }
    }
}
