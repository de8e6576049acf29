/*
 * Holds a form summary's title row, looking up its title text view once when the holder is
 * constructed.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.custom.TextView

/**
 * ViewHolder implementation for the title of a form summary.
 */
class FormSummaryTitleViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback) {
    private val titleView: TextView = itemView.findViewById(R.id.form_summary_text_title)

    /**
     * Only replaces the shown text; nothing else in the row changes.
     */
    fun setTitle(title: String) {
        titleView.text = title
    }
}
