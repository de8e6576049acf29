package de.valvono.ui.recyclerview

import android.view.View

import com.afollestad.sectionedrecyclerview.SectionedViewHolder

// Base view holder for the sectioned document list, bound to an item of type T
abstract class BaseViewHolder<T>(itemView: View) : SectionedViewHolder(itemView) {
    // Fills the views of this holder with the given item
    abstract fun bind(item: T)
}
