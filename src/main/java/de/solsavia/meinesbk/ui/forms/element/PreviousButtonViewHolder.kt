/*
 * Shows the form's previous button. Taps call the listener's onReset with this holder, and
 * configure sets the label from the page configuration's previous-button text.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfiguration

/*
"Zurück"-Button
 */
class PreviousButtonViewHolder(itemView: View, callback: FormElementListener) : PageButtonViewHolder(itemView, callback) {

    private val rootLayout: LinearLayout = itemView.findViewById(R.id.form_button_previous_root)
    private val previousButton: Button = itemView.findViewById(R.id.form_button_previous)


    init {
        previousButton.setOnClickListener { callback.onReset(this) }
    }

    override fun configure(config: SCFormViewPageConfiguration) {
        val previous = getButtonTextResId(config.previousButtonText)
        // -1 stands for NONE, and the button then keeps the text it already has.
        if (previous != -1) {
            previousButton.setText(previous)
        }
    }

}
