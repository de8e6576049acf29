/*
 * Base holder for start page rows: it keeps each row's root view out of accessibility and exposes
 * that view's context to subclasses.
 */
package de.solsavia.meinesbk.ui.startpage.elements

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class StartPageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    init {
        itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    val itemContext: Context
        get() = itemView.context
}
