/*
 * Base holder for the search list that gives subclasses the Context of their item view.
 */
package de.solsavia.meinesbk.ui.search

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  protected val itemContext: Context
    get() = itemView.context
}
