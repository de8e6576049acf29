/*
 * Holds the hint row shown on the form's summary page, looking up its text view when constructed.
 * No binding logic is defined here.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.custom.TextView

/*
Hinweis auf der Zusammenfassungsseite
 */
class SummaryPageHintViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback) {

    private val summaryHintView: TextView = itemView.findViewById(R.id.form_text_summary_page_hint)
}
