/*
 * Holds a page hint row for text inputs, looking up its text view on construction and adding no
 * binding of its own.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.custom.TextView

/*
Seitenhinweis für TextInputs
 */
class TextInputPageHintViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback) {

    private val pageHintView: TextView = itemView.findViewById(R.id.form_text_input_page_hint)
}
