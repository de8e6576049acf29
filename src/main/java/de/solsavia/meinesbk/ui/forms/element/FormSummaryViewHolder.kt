/*
 * Fills one summary row from a form element's view data: the element's label goes beside its
 * stored value, and the enclosing layout is given one combined description so the pair is read
 * together.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElement
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.ui.custom.TextView

/**
 * ViewHolder implementation for a summary entry showing the label and value of a form element.
 */
class FormSummaryViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback) {
    private val summaryLayout:ConstraintLayout = itemView.findViewById(R.id.form_summary_layout)
    private val keyView: TextView = itemView.findViewById(R.id.form_summary_text_key)
    private val valueView: TextView = itemView.findViewById(R.id.form_summary_text_value)

    fun showSummary(data: SCFormViewData){
        val element = data.element
        // Built up as label and then value, so label Amount and value 50 give "Amount, 50".
        var contentDescription:String = ""

        if(element is SCAPIFormInputElement){
            val label = element.label
            keyView.text = label
            contentDescription += label
        } else {
            // Only input elements carry a label, so the key is emptied for any other element, and
            // its description then starts with the separator, e.g. ", 50".
            keyView.text = ""
        }
        val value = data.value
        valueView.text = value
        contentDescription += ", $value"


        //Read the label and value together as one accessibility element
        summaryLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        summaryLayout.contentDescription = contentDescription

    }
}
