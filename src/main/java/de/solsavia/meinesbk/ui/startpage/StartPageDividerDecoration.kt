package de.solsavia.meinesbk.ui.startpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPage

/**
 * Draws a divider below each content row. The header row, and the teaser row when present, get
 * none.
 */
class StartPageDividerDecoration(
    private val context: Context,
    private val startPage: SCAPIStartPage
) : RecyclerView.ItemDecoration() {

    private val divider = ContextCompat.getDrawable(context, R.drawable.divider_startpage)

    /**
     * Divides by screen density, so 80 at density 2.0 gives 40.
     */
    private fun pxToDp(px: Int): Int {
        return (px / context.resources.displayMetrics.density).toInt()
    }

    private fun hasTeaser(): Boolean {
        return startPage.teaser != null
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val left: Int = pxToDp(80)
        val right: Int = parent.width - left

        // the header and, if present, the teaser come before the content elements
        val childCount: Int = if (hasTeaser()) startPage.content.size + 2 else startPage.content.size + 1

        for (index in 0 until parent.childCount) {

            // Only attached children are drawn. Each is matched by its adapter position.
            val child: View = parent.getChildAt(index) ?: continue
            val i: Int = parent.getChildAdapterPosition(child)
            if (i == RecyclerView.NO_POSITION || i >= childCount)
                continue

            // skip drawing the divider for the first element
            if (i == 0)
                continue

            // skip the second element if teaser is present, we don't want a divider after a teaser
            if (i == 1 && hasTeaser())
                continue

            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts below the child's bottom margin and is as tall as the drawable.
            // Without a drawable it has zero height.
            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + (divider?.intrinsicHeight ?: 0)

            divider?.setBounds(left, top, right, bottom)
            divider?.draw(c)
        }
    }
}
