package de.solsavia.meinesbk.ui.custom

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical linear layout for a list nested in another scrolling list: it never scrolls itself, so
 * the outer list scrolls it as a whole.
 */
class UnscrollingLineaLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean = false
}
